/*
 * Counts down on the main thread inside a DialogFragment and tells a RacingGameController when one
 * second remains. onCreateView shows the starting number and posts the first tick message. Each
 * tick then decrements secondsLeft, updates the text and reposts itself until the count reaches
 * zero. The Back key is consumed, so the countdown closes only through cancelCountdown or dismiss.
 * The custom show adds the fragment by tag instead of going through the usual DialogFragment.show.
 */
package app.game.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.race.control.RacingGameController;

import androidx.fragment.app.FragmentTransaction;

import com.garvirex.epgamer.qx.R;

import java.lang.reflect.Field;

public class CountdownDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    /**
     * Passed to setCancelable in onCreateView; tapping outside stays disabled either way.
     */
    public boolean autoClose;

    public TextView countdownText;

    public RacingGameController callback;

    /**
     * 状态
     */
    public int secondsLeft = 10;
    /**
     * If either flag is true, a pending tick does nothing and posts no further message, which ends
     * the chain.
     */
    public boolean dismissed = false;
    public boolean finished = false;

    // 为秒计时服务的Handler对象。
    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!finished && !dismissed) {
                    // 自减
                    secondsLeft--;
                    // Example: starting at 10, the first tick shows 9. The tick that reaches 1
                    // also triggers the go sound. The next tick reaches 0 and writes nothing, so
                    // the text stays at 1.
                    if(secondsLeft > 0) {
                        countdownText.setText("" + secondsLeft);
                        // 只剩一秒时通知控制器
                        if(secondsLeft == 1) {
                            // The flag is raised before playGoSound is called, so it is already
                            // set while the controller runs that method.
                            callback.skipGoSound = true;
                            callback.playGoSound();
                        }
                        //... 下一秒
                        timerHandler.sendEmptyMessageDelayed(1, 980);
                    }
                    //.. 倒计时结束
                    else {
                        // 移除Handler上的延时消息，主要是善后。
                        if(timerHandler != null) {
                            // Clearing and nulling the handler ends the chain; a later
                            // cancelCountdown then only dismisses, because of its null check.
                            timerHandler.removeMessages(1);
                            timerHandler = null;
                        }
                    }
                }
            }
        }
    };

    public CountdownDialog(RacingGameController racingGameController, boolean autoClose) {
        // 参数赋值
        this.autoClose = autoClose;
        this.callback = racingGameController;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    // 取消倒计时
    public void cancelCountdown() {
        // dismiss runs first; the handler is then cleared so that no queued tick touches
        // countdownText after the dialog is gone.
        dismiss();

        if(timerHandler != null) {
            timerHandler.removeMessages(1);
            timerHandler = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_game_m1_countdown,null);

        // 设置对话框是否可取消
        setCancelable(this.autoClose);
        // 设置点击dialog外部不可取消dialog
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for Back consumes the key, so Back never closes this dialog,
                // whatever autoClose is.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        countdownText = view.findViewById(R.id.game_m1_countdown_text);
        countdownText.setText("" + secondsLeft);

        // The first tick is posted only once the view exists, since the handler writes to
        // countdownText. At 980 ms per tick, ten ticks take 9.8 seconds.
        timerHandler.sendEmptyMessageDelayed(1, 980);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置样式与主题
        setStyle(STYLE_NO_TITLE, R.style.LoadingDialog);
    }

    /**
     * Sets inherited fields mDismissed to false and mShownByMe to true by reflection, then commits a transaction
     * holding this fragment and the tag. If a field is absent, the stack trace is printed and the
     * transaction still runs.
     */
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        try {
            Field dismissField = androidx.fragment.app.DialogFragment.class.getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field shownByMeField = androidx.fragment.app.DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // commitAllowingStateLoss does not throw when the manager has already saved its state,
        // unlike commit.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

    }
}
