/*
 * Stores the texts, the AlertDialog and the item index for a purchase prompt. Its
 * ButtonClickListener asks the TankRightPanel to send the purchase of that index when the positive
 * button is pressed.
 */
package app.game.dialog;

import android.content.DialogInterface;
import android.view.View;

import app.control.tank.TankRightPanel;

import com.garvirex.epgamer.ControlUI;

public class PurchaseDialog {

    public final String tag = PurchaseDialog.class.getSimpleName();

    public androidx.appcompat.app.AlertDialog dialog;
    public TankRightPanel listener;

    public String confirmText = "确定";
    public String cancelText = "取消";
    public String buyText = "购买";
    public String message = "";

    public ControlUI controlUi;

    // 当前索引。
    public int index;

    public PurchaseDialog(TankRightPanel listener, ControlUI controlUi, int index) {
        this.listener = listener;
        this.controlUi = controlUi;
        // Fixed at construction; every positive click sends this same index.
        this.index = index;
    }

    /**
     * 按钮点击事件监听器，仅处理确定
     */
    public class ButtonClickListener implements View.OnClickListener {

        public int buttonType;

        /**
         * @param buttonType 按钮类型，-1：确定
         */
        public ButtonClickListener(int buttonType) {
            this.buttonType = buttonType;
        }

        @Override
        public void onClick(View v) {
            // Only BUTTON_POSITIVE (-1) acts, and the listener does not dismiss the dialog itself.
            if (this.buttonType == DialogInterface.BUTTON_POSITIVE) {
                listener.sendPurchase(index);
            }
        }
    }
}
