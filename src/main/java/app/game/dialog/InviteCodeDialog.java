/*
 * Holds the texts, the AlertDialog and the code input field used to enter an invite code in a
 * GameSceneActivity. ButtonClickListener reads the field when the positive button is pressed and
 * passes non-empty input to the activity's checkInvCode. The dialog and codeEdit are assigned from
 * outside, and the listener checks codeEdit before reading it.
 */
package app.game.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.util.ToastUtils;

import com.garvirex.epgamer.appui.GameSceneActivity;

public class InviteCodeDialog {

    public final String tag = InviteCodeDialog.class.getSimpleName();

    public GameSceneActivity activity;
    public Context context;
    public AlertDialog dialog;
    public EditText codeEdit;

    public String positiveText = "确定";
    public String negativeText = "取消";
    public String title = "查验邀请码";
    public String message;
    public String inviteCode = "";

    public InviteCodeDialog(GameSceneActivity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * 按钮点击事件监听器，仅处理确定
     */
    public class ButtonClickListener implements View.OnClickListener {

        /**
         * Only DialogInterface.BUTTON_POSITIVE, which is -1, triggers any work; other values make
         * onClick do nothing.
         */
        public int buttonType;

        /**
         *
         * @param buttonType 按钮类型，-1：确定
         */
        public ButtonClickListener(int buttonType) {
            this.buttonType = buttonType;
        }

        @Override
        public void onClick(View v) {
            if(this.buttonType == DialogInterface.BUTTON_POSITIVE) {
                // A null codeEdit shows a toast and closes the dialog. Empty input only shows a
                // toast and leaves the dialog open so the user can type again.
                if(codeEdit == null) {
                    ToastUtils.showToast("数据异常请稍后再试！");
                    if(dialog != null) { dialog.dismiss(); }
                } else {
                    String inputStr = codeEdit.getText().toString();
                    if(TextUtils.isEmpty(inputStr)) {
                        ToastUtils.showToast("邀请码不能为空！");
                    } else{
                        activity.checkInvCode(inputStr);
                    }
                }
            }
        }
    }
}
