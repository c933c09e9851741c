/*
 * Dialog button handler that ends the game session. It asks the active mode controller to exit,
 * and only when none exists posts exit code -8998 straight to the ControlUI.
 */
package app.message;

import android.content.DialogInterface;

import ui.notify.HandlerCallback;

public class ExitDialogClick implements DialogInterface.OnClickListener {
    public final GameControlManager manager;

    public ExitDialogClick(GameControlManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HandlerCallback gameModeControlUI = manager.modeControl;
        if (gameModeControlUI != null) {
            gameModeControlUI.requestExit();
        } else if (manager.controlUi != null) {
            manager.controlUi.postExit(-8998);
        }
    }
}
