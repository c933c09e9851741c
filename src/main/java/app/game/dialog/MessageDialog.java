/*
 * Carries the title, message and confirm text for a simple AlertDialog on an Activity;
 * DismissClickListener closes that dialog when its button is pressed.
 */
package app.game.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

public class MessageDialog {

    public Activity activity;

    public String title = "提示";
    public String message = "";
    public String confirmText = "确定";

    public MessageDialog(Activity activity, String title, String message, String confirmText) {
        this.activity = activity;
        // An empty or null title or confirm text falls back to the field defaults. The message is
        // kept as passed, even when it is null.
        this.title = TextUtils.isEmpty(title) ? this.title : title;
        this.message = message;
        this.confirmText = TextUtils.isEmpty(confirmText) ? this.confirmText : confirmText;
    }

    public androidx.appcompat.app.AlertDialog dialog;
    // 消除监听器
    public class DismissClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(MessageDialog.this.dialog != null) {
                MessageDialog.this.dialog.dismiss();
            }
        }
    }
}
