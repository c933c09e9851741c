/*
 * Shows a lap summary from a RoundListResBean: the lap count, one line per lap record, the best
 * lap and the monthly rank. Buttons close the dialog, exit the game through ControlUI, or share a
 * capture of the dialog to a WeChat chat or timeline. onCreateView builds the texts and keeps the
 * root view, the share row and both buttons in fields. hideButtonsAndCapture hides those controls,
 * captures rootView into shareBitmap and restores them, and then onClick hands the bitmap to the
 * share call. show adds the fragment with a commit that tolerates saved state.
 */
package app.game.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.b.k.AppUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.NetUtils;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.RoundRecordBean;
import com.garvirex.epgamer.bean.response.RoundListResBean;
import com.garvirex.epgamer.qx.R;

import java.lang.reflect.Field;

public class RoundListDialog extends DialogFragment implements View.OnClickListener {

    public RoundListResBean roundList;
    public ControlUI control;
    public View rootView;
    public LinearLayout shareLayout;
    public Button cancelButton;
    public Button exitButton;
    /**
     * Holds the latest capture; each share click overwrites it before passing it on.
     */
    public Bitmap shareBitmap;


    /**
     * The list is read only in onCreateView, so it and its record list must be non-null by the
     * time the view is built.
     */
    public RoundListDialog(RoundListResBean list, ControlUI control) {
        this.roundList = list;
        this.control = control;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature( Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.round_list_dialog, null);

        exitButton = v.findViewById(R.id.round_list_exit_btn);
        exitButton.setOnClickListener(this);

        cancelButton = v.findViewById(R.id.round_list_cancel_btn);
        cancelButton.setOnClickListener(this);

        TextView tvNumber = v.findViewById(R.id.round_list_round_size);
        // getLaps is printed as-is inside the sentence "you completed N laps this time".
        tvNumber.setText("本次您完成" + roundList.getLaps() + "圈");

        TextView tvValue = v.findViewById(R.id.round_list_round_value);
        StringBuilder valueBuilder = new StringBuilder();
        // i counts records so that a newline goes only between lines, never after the last one.
        // For example, laps 1 and 2 with records 1:05 and 0:58 give "R1 1:05", then "R2 0:58" on
        // the next line. An empty record list leaves the text empty.
        int i = 0;
        int size = roundList.getRecords().size();
        for (RoundRecordBean record : roundList.getRecords()) {
            i++;
            valueBuilder.append("R" + record.getLapNr());
            valueBuilder.append(" "+record.getLapRecord());

            if (i < size) {
                valueBuilder.append("\n");
            }
        }


        tvValue.setText(valueBuilder.toString());

        TextView tvBest = v.findViewById(R.id.round_list_round_best);
        tvBest.setText("单圈最优成绩：" + roundList.getBestLapRecord());

        TextView tvPos = v.findViewById(R.id.round_list_round_position);
        // getMonthPostion is shown as the rank among all players this month.
        tvPos.setText("本月所有玩家排名第" + roundList.getMonthPostion());

        TextView tvShareWxTimeline = v.findViewById(R.id.round_list_share_wx_timeline);
        tvShareWxTimeline.setOnClickListener(this);

        TextView tvShareWxSession = v.findViewById(R.id.round_list_share_wx_session);
        tvShareWxSession.setOnClickListener(this);

        shareLayout = v.findViewById(R.id.round_list_share_layout);

        // Kept for hideButtonsAndCapture, which captures this whole view.
        this.rootView = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.round_list_cancel_btn:
                dismiss();
                break;
            case R.id.round_list_share_wx_session:
                // The capture must come before the share call, which receives shareBitmap; the
                // chat target passes 0 and the timeline target passes 1.
                this.hideButtonsAndCapture();
                AppUtils.shareImageToWeChat(shareBitmap, 0);
                break;
            case R.id.round_list_share_wx_timeline:
                this.hideButtonsAndCapture();
                AppUtils.shareImageToWeChat(shareBitmap, 1);
                break;
            case R.id.round_list_exit_btn:
                // control may be null, in which case the button only closes the dialog.
                if (control != null) {
                    control.postExit(-8998);
                }
                // exiting also closes the dialog
                dismiss();
                break;
            default:
        }
    }

    /**
     * 隐藏分享按钮并截图
     */
    public final void hideButtonsAndCapture() {
        // INVISIBLE rather than GONE keeps the layout size, so the capture has the dialog's full
        // dimensions without the buttons. They are shown again once captured.
        this.shareLayout.setVisibility(View.INVISIBLE);
        this.cancelButton.setVisibility(View.INVISIBLE);
        this.exitButton.setVisibility(View.INVISIBLE);

        // The capture is taken between hiding and restoring the controls, within this same call.
        shareBitmap = NetUtils.captureView(this.rootView);
        this.shareLayout.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.exitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets DialogFragment's field mDismissed to false and mShownByMe to true by reflection before committing. A field that
     * cannot be found or set only prints a stack trace, and the commit still runs.
     */
    @Override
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

        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // though it can be lost if that state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
