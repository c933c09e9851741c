/*
 * Dialog button handler that closes the dialog held in GameControlManager.dialog, ignoring the
 * dialog and button it is passed.
 */
package app.message;

import android.content.DialogInterface;

public class DismissDialogClick implements DialogInterface.OnClickListener {
    public final GameControlManager manager;

    public DismissDialogClick(GameControlManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.dialog.dismiss();
    }
}
