/*
 * Shows the tank game's result summary in a DialogFragment with two buttons and a fifteen-second
 * auto-exit countdown on the left button. onCreateView builds the summary from the result bean,
 * the end reason and the missile count, wires both buttons and posts the first tick. Each tick
 * decrements the count and reposts itself through scheduleTick until the count drops below zero;
 * finishGame then exits the same way the left button does. The left button and the timeout call
 * handleError on the TankGameScreen, and the right button asks it for another game. All three
 * paths end in cancelCountdown.
 */
package app.game.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.control.tank.TankGameScreen;
import app.util.AppConstants;

import androidx.fragment.app.FragmentTransaction;

import com.garvirex.epgamer.bean.GameM3GameResultBean;
import com.garvirex.epgamer.bean.response.GameM3GameResultResBean;
import com.garvirex.epgamer.qx.R;

import java.lang.reflect.Field;

public class GameResultDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    public boolean autoClose;

    public Button leftButton;
    public Button rightButton;

    public TankGameScreen callback;

    /**
     * 状态
     */
    public int secondsLeft = 15;
    /**
     * Set by the button paths and by finishGame; once either flag is true, queued ticks do
     * nothing.
     */
    public boolean rightClicked = false;
    public boolean leftClicked = false;

    // 相关结果
    public GameM3GameResultResBean result;
    /**
     * Compared in onCreateView against 2, 1 and AppConstants.BATTLE_NOT_FINISHED to pick the
     * reason line; any other value adds no reason line.
     */
    public int endReason;
    /**
     * Shown as the missile count; it comes from the caller, not from the result bean.
     */
    public int bombCount;

    // 为秒计时服务的Handler对象。
    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!leftClicked && !rightClicked) {
                    // 自减
                    secondsLeft--;
                    // Example: from 15 the label shows 14, 13 and so on down to 0, one per second.
                    // The tick after 0 makes secondsLeft -1 and calls finishGame, about sixteen
                    // seconds after the first tick was posted.
                    if(secondsLeft >= 0) {
                        leftButton.setText("退出游戏(" + secondsLeft + ")");
                        //... 下一秒
                        scheduleTick();
                    }
                    //.. 倒计时结束
                    else {
                        finishGame();
                    }
                }
            }
        }
    };

    public GameResultDialog(TankGameScreen tankGameScreen, boolean autoClose,
                     GameM3GameResultResBean result, int endReason, int bombCount) {
        // 参数赋值
        this.autoClose = autoClose;
        this.callback = tankGameScreen;
        this.result = result;
        this.endReason = endReason;
        this.bombCount = bombCount;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    // 取消倒计时
    public void cancelCountdown() {
        dismiss();

        // The handler is null after the first call, so repeated calls only dismiss again.
        if(timerHandler != null) {
            timerHandler.removeMessages(1);
            timerHandler = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.game_m3_result_layout,null);

        // 设置对话框是否可取消
        setCancelable(this.autoClose);
        // 设置点击dialog外部不可取消dialog
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed, so only the buttons or the timeout close this dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        TextView contentText = view.findViewById(R.id.game_result_content);
        // str ends as one of three texts: the built summary, a fallback when the bean has no data,
        // or a failure message when result is null.
        String str = "";
        if(result != null) {
            contentText.setText("比赛结果\n");
            GameM3GameResultResBean resultRes = this.result;
            StringBuilder builder = new StringBuilder();
            if(resultRes != null) {
                // With no data the builder stays empty, and the fallback text below is used.
                GameM3GameResultBean data = resultRes.getData();
                if(data != null) {
                    // 结束原因
                    String reasonText;
                    if(endReason == 2) {
                        reasonText = "您的坦克已被击毁";
                    } else if(endReason == 1) {
                        reasonText = "游戏时间到";
                    } else if(endReason == AppConstants.BATTLE_NOT_FINISHED) {
                        reasonText = "战斗尚未结束";
                    } else {
                        reasonText = "";
                    }
                    // An unmatched endReason leaves reasonText empty, so the summary starts
                    // directly with the missile line.
                    if(!TextUtils.isEmpty(reasonText)) {
                        builder.append(reasonText);
                        builder.append("\n");
                    }
                    builder.append("消耗导弹：");
                    builder.append("" + bombCount);
                    builder.append(" 枚");
                    builder.append("\n");
                    builder.append("击中坦克：");
                    builder.append(data.getDamagedTanks() + " 次");
                    builder.append("\n");
                    builder.append("击毁坦克：");
                    builder.append(data.getDestroyedTanks() + " 辆");
                    builder.append("\n");
                    // 金币
                    String coinText;
                    // Example: with 30 coins the lead-in is appended, followed by the count and
                    // its unit. With zero coins only the consolation sentence is appended, without
                    // the lead-in.
                    if(data.getTotalCoins() != 0) {
                        builder.append("本局参战您累计获得 ");
                        coinText = data.getTotalCoins() + " 枚金币";
                    } else {
                        coinText = "很遗憾，本局参战您未获得金币！";
                    }
                    builder.append(coinText);
                }
            }
            // The builder is empty here only when getData returned null, since any data adds at
            // least the missile line.
            if(TextUtils.isEmpty(builder.toString())) {
                builder.append("抱歉，暂未获取到比赛结果！请尝试重新进入！");
            }
            str = builder.toString();
        } else {
            str = "抱歉，比赛结果获取失败！请尝试重新进入！";
        }
        contentText.setText(str);

        // Buttons are looked up and wired before the first tick is scheduled, because the tick
        // handler writes to leftButton.
        leftButton = view.findViewById(R.id.game_result_left_btn);
        leftButton.setOnClickListener(this);

        rightButton = view.findViewById(R.id.game_result_right_btn);
        rightButton.setOnClickListener(this);

        // 开始倒计时
        scheduleTick();

        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // 左
        if(viewId == R.id.game_result_left_btn) {
            // Marking the left click first makes any later right click return early and turns
            // queued ticks into no-ops.
            leftClicked = true;
            //... 点击则退出游戏
            callback.handleError();
            cancelCountdown();
        }
        // 右
        else if(viewId == R.id.game_result_right_btn) {
            //... 用户点击则不自动退出
            if(leftClicked) return;
            // Stops further ticks before the controller is asked for a new game.
            rightClicked = true;

            callback.requestGameAgain();
            cancelCountdown();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Same reflective show as the other dialogs: mDismissed is set to false and mShownByMe to true, and a missing
     * field only prints a stack trace before the commit.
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

        // Committed with state loss allowed, so showing after the host has saved its state does
        // not throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 继续调度计时
     */
    public final void scheduleTick() {
        // 延时一秒
        timerHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Timeout path, called from the handler: it acts like a left click and sets leftClicked, so a
     * right click afterwards is refused.
     */
    public final void finishGame() {
        leftClicked = true;
        //... 倒计时结束则退出游戏
        callback.handleError();
        cancelCountdown();
    }
}
