package app.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garvirex.epgamer.qx.R;

public class TextLoadingDialog extends Dialog {

  public static final String TAG = TextLoadingDialog.class.getSimpleName();
  public String message;
  public boolean cancelable;
  public TextView hintText;

  public TextLoadingDialog(Context context, String message, boolean cancelable) {
    super(context, R.style.LoadingDialog);
    this.message = message;
    this.cancelable = cancelable;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate: ");
    setContentView(R.layout.dialog_big_hint_text);
    setCancelable(cancelable);
    hintText = findViewById(R.id.big_hint_text);
    // A null or empty message falls back to "加载中".
    message = TextUtils.isEmpty(message) ? "加载中" : message;
    hintText.setText(message);
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key reaches the superclass only when the dialog is cancelable, which tracks it so
    // that its release cancels the dialog; otherwise it is not handled.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return cancelable && super.onKeyDown(keyCode, event);
    }
    return super.onKeyDown(keyCode, event);
  }
}
