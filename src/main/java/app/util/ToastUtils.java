/*
 * Shows long toasts on TheApp.appContext: one plain text toast, plus two that inflate custom
 * layouts, one for race messages and one with three text lines for tank events. The custom ones
 * create a toast with empty text, then replace its view with the inflated layout before filling in
 * the text views.
 */
package app.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.qx.R;

public class ToastUtils {

    public static void showRaceToast(String msg) {
        // 检查消息是否为空，避免显示无意义的Toast
        if (TextUtils.isEmpty(msg)) {
            // Only this method skips null or empty messages; showToast and showTankToast pass
            // their text on unchecked.
            return;
        }

        // 创建一个Toast对象，但此时还没有设置内容和样式
        Toast toast = Toast.makeText(TheApp.appContext, "", Toast.LENGTH_LONG);

        // 加载自定义的Toast布局文件
        View toastView = LayoutInflater.from(TheApp.appContext).inflate(R.layout.custom_toast_race, null);
        toast.setView(toastView); // 将自定义布局设置给Toast

        // 获取布局中的TextView，并设置消息内容
        TextView toastText = toastView.findViewById(R.id.toast_tank_text);
        toastText.setText(msg);


        // Anchored at top center and moved down by AppUtils.dpToPx(40); the horizontal offset is
        // its result for 0.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, AppUtils.dpToPx(0.0F), AppUtils.dpToPx(40.0F));
        toast.show();
    }

    public static void showToast( String msg) {
        Toast.makeText(TheApp.appContext, msg, Toast.LENGTH_LONG).show();
    }

    public static void showTankToast(String text, String text2, String text3, boolean isBeHit) {
        // 创建一个Toast对象，但此时还没有设置内容和样式
        Toast toast = Toast.makeText(TheApp.appContext, "", Toast.LENGTH_LONG);

        // 加载自定义的Toast布局文件
        View toastView = LayoutInflater.from(TheApp.appContext).inflate(R.layout.custom_toast_tank, null);
        toast.setView(toastView); // 将自定义布局设置给Toast

        // 获取布局中的TextView，并设置消息内容
        TextView toastText1 = toastView.findViewById(R.id.toast_tank_text);
        TextView toastText2 = toastView.findViewById(R.id.toast_tank_text2);
        TextView toastText3 = toastView.findViewById(R.id.toast_tank_text3);
        LinearLayout layout = toastView.findViewById(R.id.toast_tank_layout);
        toastText1.setText(text);
        toastText2.setText(text2);
        toastText3.setText(text3);

        // A hit centers the toast, shifts it up by dpToPx(20) and uses the be-hit background.
        // Otherwise the toast sits at top center, dpToPx(30) down, with the normal background.
        if (isBeHit) {
            toast.setGravity(Gravity.CENTER, AppUtils.dpToPx(0.0F), -AppUtils.dpToPx(20.0F));
            layout.setBackgroundResource(R.drawable.shape_circle_control_toast_be_hit_bg);
        } else {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, AppUtils.dpToPx(0.0F), AppUtils.dpToPx(30.0F));
            layout.setBackgroundResource(R.drawable.shape_circle_control_toast_bg);
        }

        toast.show();
    }




}
