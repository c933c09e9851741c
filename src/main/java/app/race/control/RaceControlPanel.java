/*
 * Drives the race actions on the control screen: lap reset, plus challenge and ready when the
 * racing type passes NetUtils.isMidType. Each button click is checked against raceState and the
 * waiting flag. A click that passes opens a confirm dialog, and the positive button sends the
 * matching POST. The reply comes back through HttpResultCallback to a per-action parser, which
 * posts a ResultParserDataBean to the shared UiHandler. The same class runs two countdowns that
 * tick about once a second on CountdownHandler and show in the top hint.
 */
package app.race.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.ControlTopUIParams;
import com.garvirex.epgamer.bean.ResultParserDataBean;
import com.garvirex.epgamer.bean.request.GameM1SendLapTimerResetReqBean;
import com.garvirex.epgamer.bean.request.GameM1SendReadyReqBean;
import com.garvirex.epgamer.bean.request.GameM1SendVSReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.BaseResBean;
import com.garvirex.epgamer.qx.R;

import app.text.builder.outline.StringBuilders;
import app.game.dialog.SpinnerLoadingDialog;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import ui.notify.UiHandler;
import app.race.control.RacingGameController.RacingState;
import app.util.ApiEndpoints.ApiMethod;
import app.util.JsonUtils;
import app.util.NetUtils;
import app.util.ToastUtils;

/**
 * 控制界面的比赛操作按钮、确认对话框与倒计时
 */
public class RaceControlPanel {

    public RacingGameController controller;
    public ControlTopUIParams racingParams;
    public Button resetLapsButton;
    public Button vsButton;
    public Button readyButton;
    public TextView rightHintText;
    public LinearLayout topHintLayout;
    public TextView topHintText;
    public TextView countdownText;
    public LinearLayout buttonLayout;
    public UiHandler resultHandler;
    public CountdownHandler countdownHandler;

    /**
     * The latest confirm dialog. Each showConfirmDialog call creates a new one and replaces this
     * reference.
     */
    public AlertDialog dialog;
    /**
     * Set by showLoading and cleared by dismissLoading. The send methods show it, but the result
     * parsers here never close it.
     */
    public SpinnerLoadingDialog loadingDialog;
    public RacingState pendingState;
    public RacingState raceState;
    /**
     * While true, CountdownHandler drops every tick without reposting, so any running countdown
     * stops where it is.
     */
    public boolean paused = false;
    /**
     * While true, ready clicks are ignored with no toast, unless raceState is already Idle,
     * Countdown or Racing, which show their own toasts.
     */
    public boolean waiting = false;
    public boolean started = false;
    /**
     * Counter for the ready countdown. Each tick first decrements it and then shows the new value
     * only if it is still positive.
     */
    public int readyCountdown;
    /**
     * Counter for the game-over countdown, handled the same way as readyCountdown.
     */
    public int gameOverCountdown;

    /**
     * The lap-reset button is wired in every mode. The challenge and ready buttons, the hint views
     * and countdownHandler are looked up or created only for the mid racing type. In other modes
     * they stay null, so the tick schedulers do nothing and updateCountdownText skips the text.
     */
    public RaceControlPanel(RacingGameController controller, UiHandler handler, ControlTopUIParams params) {
        this.controller = controller;
        this.resultHandler = handler;
        this.racingParams = params;
        this.resetLapsButton = this.controller.controlUi.findViewById(R.id.control_top_reset_laps_time);
        this.resetLapsButton.setOnClickListener(new ButtonClickListener());
        if (NetUtils.isMidType(this.racingParams.racingType)) {
            this.vsButton = this.controller.controlUi.findViewById(R.id.race_send_vs);
            this.vsButton.setVisibility(View.VISIBLE);
            this.vsButton.setOnClickListener(new ButtonClickListener());
            this.readyButton = this.controller.controlUi.findViewById(R.id.race_send_ready);
            this.readyButton.setVisibility(View.VISIBLE);
            this.readyButton.setOnClickListener(new ButtonClickListener());
            this.buttonLayout = this.controller.controlUi.findViewById(R.id.race_button_layout);
            this.controller.controlUi.findViewById(R.id.control_right_hint_layout).setVisibility(View.VISIBLE);
            this.rightHintText = this.controller.controlUi.findViewById(R.id.control_right_hint_text);
            this.topHintLayout = this.controller.controlUi.findViewById(R.id.control_top_ui_top_hint_layout);
            this.topHintText = this.controller.controlUi.findViewById(R.id.control_top_ui_top_hint_text);
            this.countdownText = this.controller.controlUi.findViewById(R.id.control_top_ui_top_hint_countdown);
            this.countdownHandler = new CountdownHandler();
        }
    }

    /**
     * Static bridge that lets the inner click listener show the "game already started" toast.
     */
    public static void warnGameStarted(RaceControlPanel panel) {
        panel.showGameStartedToast();
    }

    /**
     * Shows the value as a decimal string. It does nothing when countdownText was never looked up,
     * which is the case outside the mid racing type.
     */
    public static void updateCountdownText(RaceControlPanel panel, int value) {
        if (panel.countdownText != null) {
            panel.countdownText.setText("" + value);
        }
    }

    /**
     * Picks the prompt for the three known actions; any other action keeps the generic text. Only
     * the positive button gets a listener, so cancel just closes the dialog and sends nothing.
     */
    public static void showConfirmDialog(RaceControlPanel panel, ApiMethod action) {
        String text = "确定执行此操作？";
        if (action == ApiMethod.M1sendLapTimerReset) {
            text = "确定重置圈道数据？";
        } else if (action == ApiMethod.M1sendVS) {
            text = "确定发起挑战？";
        } else if (action == ApiMethod.M1sendReady) {
            text = "确定准备比赛？";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(panel.controller.controlUi);
        builder.setTitle("提示");
        builder.setMessage(text);
        ConfirmDialogListener listener = panel.new ConfirmDialogListener(action);
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", null);
        panel.dialog = builder.create();
        panel.dialog.show();
    }

    /**
     * Needs the general request from UserDao. When that is null, no request is sent and the screen
     * is told to exit with -8996. Otherwise a spinner appears and the scene id and VIN go as JSON
     * to the challenge endpoint. The reply is routed to onVsResult.
     */
    public final void sendVs() {
        GeneralReqBean request = UserDao.getGeneralRequest();
        if (request != null) {
            showLoading("");
            GameM1SendVSReqBean vs = new GameM1SendVSReqBean(request);
            vs.setSceneId(this.controller.controlUi.getGameSceneId());
            vs.setVin(this.controller.controlUi.getOriginalVin());
            HttpRequestFactory.create(2).post(StringBuilders.toUrl(new StringBuilder(), "/m1/m1sendVS"), JsonUtils.toJson(vs), new HttpResultCallback(ApiMethod.M1sendVS));
            return;
        }
        this.controller.controlUi.postExit(-8996);
    }

    /**
     * Same flow as sendVs, but for the ready endpoint. The reply is routed to onReadyResult.
     */
    public final void sendReady() {
        GeneralReqBean request = UserDao.getGeneralRequest();
        if (request != null) {
            showLoading("");
            GameM1SendReadyReqBean ready = new GameM1SendReadyReqBean(request);
            ready.setSceneId(this.controller.controlUi.getGameSceneId());
            ready.setVin(this.controller.controlUi.getOriginalVin());
            HttpRequestFactory.create(2).post(StringBuilders.toUrl(new StringBuilder(), "/m1/m1sendReady"), JsonUtils.toJson(ready), new HttpResultCallback(ApiMethod.M1sendReady));
            return;
        }
        this.controller.controlUi.postExit(-8996);
    }

    /**
     * Runs each countdown as a chain of delayed messages. Each tick decrements the counter and,
     * while it stays positive, shows it and reposts the same message 980 ms later. For example,
     * readyCountdown 3 shows 2, then 1, and the third tick makes it 0 and ends the chain with 1
     * still on screen.
     */
    public class CountdownHandler extends Handler {
        CountdownHandler() {
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A finished race or a pause ends the chain here because nothing is reposted.
            // Restarting needs a new schedule call.
            if (RaceControlPanel.this.raceState == RacingState.State_Over || RaceControlPanel.this.paused) {
                return;
            }
            // msg.what must be a CountdownMessage ordinal, since it indexes values(). A value
            // outside that range would throw.
            switch (CountdownMessage.values()[msg.what]) {
                case Countdown_Ready:
                    RaceControlPanel raceControlPanel = RaceControlPanel.this;
                    raceControlPanel.readyCountdown--;
                    if (RaceControlPanel.this.readyCountdown > 0) {
                        RaceControlPanel.updateCountdownText(RaceControlPanel.this, RaceControlPanel.this.readyCountdown);
                        if (RaceControlPanel.this.countdownHandler != null) {
                            RaceControlPanel.this.countdownHandler.sendEmptyMessageDelayed(CountdownMessage.Countdown_Ready.ordinal(), 980L);
                            return;
                        }
                        return;
                    }
                    return;
                case Countdown_GameOver:
                    RaceControlPanel raceControlPanel2 = RaceControlPanel.this;
                    raceControlPanel2.gameOverCountdown--;
                    if (RaceControlPanel.this.gameOverCountdown > 0) {
                        RaceControlPanel.updateCountdownText(RaceControlPanel.this, RaceControlPanel.this.gameOverCountdown);
                        if (RaceControlPanel.this.countdownHandler != null) {
                            RaceControlPanel.this.countdownHandler.sendEmptyMessageDelayed(CountdownMessage.Countdown_GameOver.ordinal(), 980L);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Maps the clicked view to its action and refuses it when the race phase does not allow it.
     * Only actions that pass reach the confirm dialog.
     */
    public class ButtonClickListener implements View.OnClickListener {
        public ButtonClickListener() {
        }

        @Override
        // android.view.View.OnClickListener
        public void onClick(View v) {
            ApiMethod action;
            switch (v.getId()) {
                case R.id.control_top_reset_laps_time:
                    action = ApiMethod.M1sendLapTimerReset;
                    // Laps cannot be reset while the race is counting down or running.
                    if (RaceControlPanel.this.raceState == RacingState.State_Racing || RaceControlPanel.this.raceState == RacingState.State_Countdown) {
                        RaceControlPanel.warnGameStarted(RaceControlPanel.this);
                        return;
                    }
                    break;
                case R.id.race_send_ready:
                    action = ApiMethod.M1sendReady;
                    // Ready is refused before any challenge (Idle) and once the race has begun. It
                    // is also refused silently while waiting is set.
                    if (RaceControlPanel.this.raceState == RacingState.State_Idle || RaceControlPanel.this.raceState == RacingState.State_Countdown || RaceControlPanel.this.raceState == RacingState.State_Racing || RaceControlPanel.this.waiting) {
                        if (RaceControlPanel.this.raceState == RacingState.State_Idle) {
                            ToastUtils.showToast("无法操作，比赛尚未发起！");
                            return;
                        } else if (RaceControlPanel.this.raceState == RacingState.State_Countdown || RaceControlPanel.this.raceState == RacingState.State_Racing) {
                            ToastUtils.showToast("无法操作，游戏已经开始！");
                            return;
                        } else {
                            return;
                        }
                    }
                    break;
                case R.id.race_send_vs:
                    action = ApiMethod.M1sendVS;
                    // A challenge is refused once players are ready, counting down or racing. All
                    // three cases show the same started toast.
                    if (RaceControlPanel.this.raceState == RacingState.State_Racing || RaceControlPanel.this.raceState == RacingState.State_Countdown || RaceControlPanel.this.raceState == RacingState.State_Ready) {
                        RaceControlPanel.warnGameStarted(RaceControlPanel.this);
                        return;
                    }
                    break;
                // Unknown view ids are ignored, with no dialog.
                default:
                    return;
            }
            RaceControlPanel.showConfirmDialog(RaceControlPanel.this, action);
        }
    }

    /**
     * Holds the action so that one listener type can serve all three endpoints and hand the reply
     * to the matching parser.
     */
    public class HttpResultCallback implements HttpResultListener {
        public ApiMethod action;

        public HttpResultCallback(ApiMethod cmd) {
            this.action = cmd;
        }

        @Override // app.http.HttpResultListener
        public void onHttpResult(RequestResult result) {
            if (this.action == ApiMethod.M1sendLapTimerReset) {
                RaceControlPanel.this.onLapResetResult(result);
            } else if (this.action == ApiMethod.M1sendVS) {
                RaceControlPanel.this.onVsResult(result);
            } else if (this.action == ApiMethod.M1sendReady) {
                RaceControlPanel.this.onReadyResult(result);
            }
        }
    }

    /**
     * Same flow as sendVs for the lap-reset endpoint, except that the spinner shows only when
     * showLoadingDialog is true. The confirm dialog always passes true.
     */
    public final void sendLapTimerReset(boolean showLoadingDialog) {
        GeneralReqBean request = UserDao.getGeneralRequest();
        if (request != null) {
            if (showLoadingDialog) {
                showLoading("");
            }
            GameM1SendLapTimerResetReqBean reset = new GameM1SendLapTimerResetReqBean(request);
            reset.setSceneId(this.controller.controlUi.getGameSceneId());
            reset.setVin(this.controller.controlUi.getOriginalVin());
            HttpRequestFactory.create(2).post(StringBuilders.toUrl(new StringBuilder(), "/m1/m1sendLapTimerReset"), JsonUtils.toJson(reset), new HttpResultCallback(ApiMethod.M1sendLapTimerReset));
            return;
        }
        this.controller.controlUi.postExit(-8996);
    }

    /**
     * status starts at -9999 when the result is rejected up front, and becomes -9998 when the body
     * does not parse into a BaseResBean. Statuses not accepted by AppUtils.isLoginValid end in error code -8996
     * rather than a posted result.
     */
    public final void onVsResult(RequestResult result) {
        String msg;
        String errMsg;
        BaseResBean baseResBean = null;
        int status = -9999;
        if (AppUtils.isRequestOk(result)) {
            baseResBean = JsonUtils.fromJson(result.resultStr, BaseResBean.class);
            status = baseResBean != null ? AppUtils.parseStatus(baseResBean.getStatus()) : -9998;
        }
        // An empty errorText for the status means success. Otherwise the server's own msg is
        // preferred, with the local error text as fallback when msg is missing or empty.
        if (AppUtils.isLoginValid(status)) {
            errMsg = AppUtils.errorText(status, "");
            ResultParserDataBean<String> bean = new ResultParserDataBean<>();
            if (TextUtils.isEmpty(errMsg)) {
                bean.setSuccess(true);
            } else {
                bean.setSuccess(false);
                if (baseResBean == null || TextUtils.isEmpty(baseResBean.getMsg())) {
                    msg = errMsg;
                } else {
                    msg = baseResBean.getMsg();
                }
                bean.setErrorMsg(msg);
            }
            sendResult(UiHandler.NotifyType.Notify_Msg_5.ordinal(), bean);
            return;
        }
        this.controller.controlUi.postExit(-8996);
    }

    /**
     * Parses the ready reply exactly as onVsResult does, but posts it as Notify_Msg_6.
     */
    public final void onReadyResult(RequestResult result) {
        String msg;
        String errMsg;
        BaseResBean baseResBean = null;
        int status = -9999;
        if (AppUtils.isRequestOk(result)) {
            baseResBean = JsonUtils.fromJson(result.resultStr, BaseResBean.class);
            status = baseResBean != null ? AppUtils.parseStatus(baseResBean.getStatus()) : -9998;
        }
        if (AppUtils.isLoginValid(status)) {
            errMsg = AppUtils.errorText(status, "");
            ResultParserDataBean<String> bean = new ResultParserDataBean<>();
            if (TextUtils.isEmpty(errMsg)) {
                bean.setSuccess(true);
            } else {
                bean.setSuccess(false);
                if (baseResBean == null || TextUtils.isEmpty(baseResBean.getMsg())) {
                    msg = errMsg;
                } else {
                    msg = baseResBean.getMsg();
                }
                bean.setErrorMsg(msg);
            }
            sendResult(UiHandler.NotifyType.Notify_Msg_6.ordinal(), bean);
            return;
        }
        this.controller.controlUi.postExit(-8996);
    }

    /**
     * Parses the lap-reset reply exactly as onVsResult does, but posts it as Notify_Msg_4.
     */
    public final void onLapResetResult(RequestResult result) {
        String errMsg;
        ResultParserDataBean<String> bean;
        String msg;
        BaseResBean baseResBean = null;
        int status = -9999;
        if (AppUtils.isRequestOk(result)) {
            baseResBean = JsonUtils.fromJson(result.resultStr, BaseResBean.class);
            status = baseResBean != null ? AppUtils.parseStatus(baseResBean.getStatus()) : -9998;
        }
        if (AppUtils.isLoginValid(status)) {
            errMsg = AppUtils.errorText(status, "");
            bean = new ResultParserDataBean<>();
            if (TextUtils.isEmpty(errMsg)) {
                bean.setSuccess(true);
            } else {
                bean.setSuccess(false);
                if (baseResBean == null || TextUtils.isEmpty(baseResBean.getMsg())) {
                    msg = errMsg;
                } else {
                    msg = baseResBean.getMsg();
                }
                bean.setErrorMsg(msg);
            }
            sendResult(UiHandler.NotifyType.Notify_Msg_4.ordinal(), bean);
            return;
        }
        this.controller.controlUi.postExit(-8996);
    }

    /**
     * The notify type becomes Message.what and the bean becomes Message.obj. resultHandler must be
     * non-null.
     */
    public final void sendResult(int type, ResultParserDataBean<String> result) {
        Handler handler = this.resultHandler;
        handler.sendMessage(handler.obtainMessage(type, result));
    }

    /**
     * A new spinner is created on each call and stored, so that dismissLoading can close the
     * latest one.
     */
    public final void showLoading(String msg) {
        this.loadingDialog = new SpinnerLoadingDialog(this.controller.controlUi, msg, 0);
        this.loadingDialog.show();
    }

    /**
     * Closes the spinner only if it is showing, then drops the reference. A second call finds null
     * and does nothing.
     */
    public final void dismissLoading() {
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            this.loadingDialog = null;
        }
    }

    /**
     * The first tick arrives 980 ms later, so readyCountdown must be set before this call. Each
     * call starts another chain, and two chains would each decrement the same counter.
     */
    public final void scheduleReadyTick() {
        CountdownHandler countdownHandler = this.countdownHandler;
        if (countdownHandler != null) {
            countdownHandler.sendEmptyMessageDelayed(CountdownMessage.Countdown_Ready.ordinal(), 980L);
        }
    }

    /**
     * Starts the game-over chain the same way. gameOverCountdown must be set first.
     */
    public final void scheduleGameOverTick() {
        CountdownHandler countdownHandler = this.countdownHandler;
        if (countdownHandler != null) {
            countdownHandler.sendEmptyMessageDelayed(CountdownMessage.Countdown_GameOver.ordinal(), 980L);
        }
    }

    /**
     * Drops both pending countdown ticks, so neither countdown text changes again, and hides the
     * top hint that showed the countdown.
     */
    public final void stopCountdown() {
        if (this.countdownHandler != null) {
            this.countdownHandler.removeMessages(CountdownMessage.Countdown_Ready.ordinal());
            this.countdownHandler.removeMessages(CountdownMessage.Countdown_GameOver.ordinal());
        }
        hideTopHint();
    }

    /**
     * Uses the challenge and ready buttons, which exist only for the mid racing type.
     */
    public final void setActionsEnabled(boolean enabled) {
        this.resetLapsButton.setEnabled(enabled);
        this.vsButton.setEnabled(enabled);
        this.readyButton.setEnabled(enabled);
    }

    public final void showGameStartedToast() {
        ToastUtils.showToast("无法操作，游戏已经开始！");
    }

    /**
     * topHintLayout is looked up only for the mid racing type.
     */
    public final void hideTopHint() {
        this.topHintLayout.setVisibility(View.GONE);
    }

    /**
     * The ordinals serve as Message.what values. CountdownHandler maps them back through values(),
     * so the declared order is what links the messages to the handler.
     */
    public enum CountdownMessage {
        Countdown_Ready,
        Countdown_GameOver;

        private CountdownMessage() {
        }
    }

    /**
     * A new instance is made for each dialog and carries the action that the positive button will
     * send.
     */
    public class ConfirmDialogListener implements DialogInterface.OnClickListener {
        public ApiMethod action;

        public ConfirmDialogListener(ApiMethod cmd) {
            this.action = cmd;
        }

        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialog, int which) {
            // Any other button sends nothing.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (this.action == ApiMethod.M1sendLapTimerReset) {
                    // Confirming from the dialog always shows the spinner for the reset.
                    RaceControlPanel.this.sendLapTimerReset(true);
                } else if (this.action == ApiMethod.M1sendVS) {
                    RaceControlPanel.this.sendVs();
                } else if (this.action == ApiMethod.M1sendReady) {
                    RaceControlPanel.this.sendReady();
                }
            }
        }
    }
}
