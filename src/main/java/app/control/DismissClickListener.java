/*
 * Dialog button listener that dismisses ControlUI.warningDialog for whichever button is pressed,
 * closing that field rather than the dialog passed in.
 */
package app.control;

import android.content.DialogInterface;

import com.garvirex.epgamer.ControlUI;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public final ControlUI controlUi;

    public DismissClickListener(ControlUI caller) {
        controlUi = caller;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        controlUi.warningDialog.dismiss();
    }
}
