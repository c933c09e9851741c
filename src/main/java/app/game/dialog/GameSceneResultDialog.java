/*
 * Shows a two-row result table (a header row and the player's row) built from a GameResultBean,
 * with a continue button and an exit button that counts down from 30 seconds. onCreateView fills
 * the list that ResultAdapter reads, wires both buttons to onClick and posts the first tick to
 * countdownHandler. Each tick lowers countdown, relabels the exit button and posts the next tick,
 * until countdown falls below zero and exitGame runs. The flags exited and leftClicked are shared
 * by clicks and ticks, so only the first of continue, exit or timeout acts, and each of these
 * paths ends in cleanup.
 */
package app.game.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.bean.GameResultBean;
import com.garvirex.epgamer.bean.GameResultShowBean;
import com.garvirex.epgamer.customview.BorderTextView;
import com.garvirex.epgamer.customview.ListViewInScrollView;
import com.garvirex.epgamer.qx.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GameSceneResultDialog extends DialogFragment implements View.OnClickListener {

    public ArrayList<GameResultShowBean> results;
    public GameResultBean result;
    public ControlUI control;
    public boolean cancelable;
    public Button exitButton;
    public ResultAdapter adapter;

    /**
     * Seconds left before the automatic exit. The label shows 30 when the view is built and drops
     * by one per tick. The tick that takes it to -1 calls exitGame, about 31 seconds after
     * onCreateView.
     */
    public int countdown = 30;
    /**
     * Set by the continue path, as exited is by the exit path; once either is true, clicks and
     * queued ticks are ignored.
     */
    public boolean leftClicked = false;
    public boolean exited = false;

    public GameSceneResultDialog(ControlUI control, boolean cancel, GameResultBean result) {

        this.cancelable = cancel;
        this.result = result;
        this.control = control;

    }

    /**
     * Dismisses first, then removes any queued tick and nulls the handler and control. Callers set
     * exited or leftClicked before calling it, and that flag is what keeps later clicks from
     * reaching the nulled control.
     */
    public void cleanup() {
        dismiss();
        if (this.countdownHandler != null) {
            this.countdownHandler.removeMessages(1);
            this.countdownHandler = null;
        }
        this.control = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is added, which is why it comes first in
        // onCreateView.
        getDialog().requestWindowFeature( Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.game_result_layout, null);

        // Applies the constructor's flag; when false, the back key and outside touches do not
        // close the dialog.
        setCancelable(this.cancelable);

        // 创建结果列表
        results = new ArrayList<>();

        // 标题
        GameResultShowBean header = new GameResultShowBean();

        header.setShowText_1("玩家");
        header.setShowText_2("结果");
        header.setShowText_3("奖励");
        header.setShowText_4("时长");

        // 玩家的结果数据
        GameResultShowBean result = new GameResultShowBean();

        result.setShowText_1(this.result.getNickName()); // 显示玩家名字
        // A winner value of 0 shows defeat; any other value shows victory.
        result.setShowText_2(this.result.getWinner() == 0 ? "失败" : "胜利"); // 显示游戏结果
        result.setShowText_3(this.result.getReward() + ""); // 显示游戏奖励
        result.setShowText_4(this.result.getPlaytime() + "分钟"); // 显示游戏时长

        // Order matters: the adapter draws index 0 as the header row and index 1 as the player's
        // row.
        results.add(header);
        results.add(result);

        ListViewInScrollView list = v.findViewById(R.id.game_result_list);

        adapter = new ResultAdapter();
        list.setAdapter(adapter);

        Button leftBtn = v.findViewById(R.id.game_result_left_btn);
        leftBtn.setOnClickListener(this);

        Button exitBtn = v.findViewById(R.id.game_result_right_btn);
        // exitButton must be stored before updateExitText, which writes the countdown label into
        // it.
        this.exitButton = exitBtn;
        exitBtn.setOnClickListener(this);
        this.updateExitText();

        // Starts the countdown; every later tick is posted by scheduleTick from inside the
        // handler.
        this.countdownHandler.sendEmptyMessageDelayed(1, 1000L);

        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.game_result_left_btn:
                // Ignored once the game has exited or continued, so a continue cannot follow a quit
                // or repeat. Setting leftClicked makes any tick still queued do nothing.
                if (!this.exited && !this.leftClicked) {
                    this.leftClicked = true;
                    this.control.restartGame();
                    this.cleanup();
                }
                return;
            case R.id.game_result_right_btn:
                // Ignored after a continue or an earlier exit, as the ticks are.
                if (!this.exited && !this.leftClicked) {
                    this.exitGame();
                }
                return;
            default:
        }
    }

    /**
     * Sets DialogFragment's field mDismissed to false and mShownByMe to true by reflection, then commits. If a field cannot
     * be found or set, the stack trace is printed and the commit still goes ahead.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(this, false);
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }

        try {
            Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, true);
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }

        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, at the cost of the add being lost if that saved state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public class ResultAdapter extends BaseAdapter {
        public ResultAdapter() {
        }

        @Override
        public int getCount() {
            // The list built in onCreateView holds two rows: the header and the player's result.
            return results.size();
        }

        @Override
        public Object getItem(int i) {
            return results.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final GameResultShowBean result = results.get(i);
            ResultViewHolder holder;
            // Reuses a recycled row when one is passed in, reading its ResultViewHolder from the
            // tag instead of repeating the four lookups. A new row is inflated from the
            // application context with no parent.
            if (view == null) {
                holder = new ResultViewHolder();
                view = LayoutInflater.from(TheApp.appContext).inflate(R.layout.game_result_list_item, null);
                holder.text1 = view.findViewById(R.id.detail_item_1);
                holder.text2 = view.findViewById(R.id.detail_item_2);
                holder.text3 = view.findViewById(R.id.detail_item_3);
                holder.text4 = view.findViewById(R.id.detail_item_4);
                view.setTag(holder);
            } else {
                holder = (ResultViewHolder) view.getTag();
            }

            holder.text1.setText(result.getShowText_1());
            holder.text2.setText(result.getShowText_2());
            holder.text3.setText(result.getShowText_3());
            holder.text4.setText(result.getShowText_4());
            return view;
        }

        public class ResultViewHolder {
            public BorderTextView text1;
            public BorderTextView text2;
            public BorderTextView text3;
            public BorderTextView text4;
        }
    }

    /**
     * Runs on the main looper, the same thread as onClick, so the flag checks on both paths need
     * no locking.
     */
    public Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only tick. For example, a countdown of 1 becomes 0, the label reads
            // (0) and another tick is posted; the next tick makes it -1 and exits.
            if(msg.what == 1 && !exited && !leftClicked) {
                --countdown;
                if(countdown >= 0) {
                    updateExitText();
                    scheduleTick();
                } else {
                    exitGame();
                }

            }
        }
    };

    public final void exitGame() {
        // exited is set before postExit and cleanup so that clicks and ticks arriving afterwards
        // are ignored.
        this.exited = true;
        this.control.postExit(-8998);
        this.cleanup();
    }

    public final void scheduleTick() {
        this.countdownHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    public final void updateExitText() {
        // The label is the exit text followed by the remaining seconds in parentheses, e.g. (29)
        // after the first tick.
        this.exitButton.setText("退出游戏(" + this.countdown + ")");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

}
