/*
 * Holds the title, message and confirm text for an AlertDialog owned by a ControlUI. updateMessage
 * rewrites the text of a dialog already assigned to the dialog field. ConfirmClickListener
 * dismisses that dialog and then resets the owner's idle ticker.
 */
package app.game.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.garvirex.epgamer.ControlUI;

public class ControlDialog {

    public ControlUI controlUi;

    /**
     * Null until assigned from outside; updateMessage and dismiss both check for null before using
     * it.
     */
    public androidx.appcompat.app.AlertDialog dialog;
    public String confirmText = "确定";

    public String title = "提示";
    public String message = "";

    public ControlDialog(ControlUI controlUi) {
        this.controlUi = controlUi;
    }

    public void updateMessage(String message) {
        // Empty messages and a missing dialog are ignored silently.
        if(!TextUtils.isEmpty(message) && dialog != null) {
            dialog.setMessage(message);
        }
    }

    // 确定监听器
    public class ConfirmClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
            controlUi.resetIdleTicker();
        }
    }

    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
