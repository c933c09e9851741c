/*
 * Shows a small square loading dialog with a message and an image that spins endlessly until the
 * dialog is dismissed. The constructors only store the message, the image and the cancel flag.
 * onCreate sizes the window, fills in defaults and starts the rotation, and dismiss cancels it.
 */
package app.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.qx.R;

public class SpinnerLoadingDialog extends Dialog {

  public static final String TAG = SpinnerLoadingDialog.class.getSimpleName();
  public String message;
  public int imageResId;
  public boolean cancelable;
  public TextView messageText;
  public RotateAnimation spinAnimation;

  /**
   * This form is never cancelable by the back key or an outside touch.
   */
  public SpinnerLoadingDialog(Context context, String message, int imageResId) {
    super(context, R.style.LoadingDialog);
    this.message = message;
    this.imageResId = imageResId;
    cancelable = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate: ");
    setContentView(R.layout.dialog_loading);
    // The window's layout params are edited and then written back with setAttributes so the new
    // size takes effect.
    WindowManager.LayoutParams lp = this.getWindow().getAttributes();
    lp.width = AppUtils.dpToPx(110.0f); // 设置对话框的宽
    lp.height = lp.width; // 高与宽相同
    this.getWindow().setAttributes(lp);
    setCancelable(cancelable);

    messageText = findViewById(R.id.tv_loading);
    ImageView imageView = findViewById(R.id.iv_loading);
    // A null or empty message falls back to the loading text.
    message = TextUtils.isEmpty(message) ? "加载中" : message;
    if (!TextUtils.isEmpty(message)) {
      messageText.setText(message);
    }
    // A resource id of 0 keeps the image that the layout sets.
    if (imageResId != 0) {
      imageView.setImageResource(imageResId);
    }
    // Measuring with unspecified specs gives a size before layout, and half of it becomes the
    // pivot in pixels; for example, a 48×48 image turns about (24, 24).
    imageView.measure(0, 0);
    spinAnimation =
        new RotateAnimation(0, 360, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
    LinearInterpolator lir = new LinearInterpolator();
    spinAnimation.setInterpolator(lir);
    // One full turn per 1000 ms at constant speed.
    spinAnimation.setDuration(1000);
    spinAnimation.setRepeatCount(Animation.INFINITE);  // 设置为无限制重复执行动画
    imageView.startAnimation(spinAnimation);
  }

  public SpinnerLoadingDialog(Context context, String message, int imageResId, boolean cancelable) {
    super(context, R.style.LoadingDialog);
    this.message = message;
    this.imageResId = imageResId;
    this.cancelable = cancelable;
  }


  @Override
  public void dismiss() {
    spinAnimation.cancel();
    super.dismiss();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // When the dialog is not cancelable, the back key returns false without reaching the
      // superclass, so it does not close the dialog.
      return cancelable && super.onKeyDown(keyCode, event);
    }
    return super.onKeyDown(keyCode, event);
  }
}
