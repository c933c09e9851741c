/*
 * Runs one racing session screen: setUp finds the lap views, loads sounds, and builds pollers for
 * round data, on-track users and, for mid-type racing, racing state; start then launches them.
 * Poller results come back through onMessage, keyed by UiHandler.NotifyType ordinal. onMessage
 * updates lap timing, shows round-list or result toasts, drives the RaceControlPanel through the
 * racing states, and triggers the countdown, GO and game-over handling. lastState and the panel's
 * raceState stop the per-state entry actions from repeating on every poll. The session ends
 * through requestExit or the game-over state, and tearDown then stops the pollers, closes dialogs
 * and may open the ranking list.
 */
package app.race.control;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import c.b.k.AppUtils;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.appui.RankingListActivity;
import com.garvirex.epgamer.bean.ControlTopUIParams;
import com.garvirex.epgamer.bean.ResultParserDataBean;
import com.garvirex.epgamer.bean.SoundPlayBean;
import com.garvirex.epgamer.bean.request.GameM1GameOverReqBean;
import com.garvirex.epgamer.bean.request.GameM1GetOnTrackUsersReqBean;
import com.garvirex.epgamer.bean.request.GameM1GetRacingStateRsqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.CurrRoundDataResBean;
import com.garvirex.epgamer.bean.response.GameM1OnTrackUsersResBean;
import com.garvirex.epgamer.bean.response.GameM1RacingStateResBean;
import com.garvirex.epgamer.bean.response.RoundListResBean;
import com.garvirex.epgamer.customview.JoystickView;
import com.garvirex.epgamer.qx.R;

import app.game.dialog.CountdownDialog;
import app.game.dialog.RoundListDialog;
import app.game.dialog.TextLoadingDialog;
import ui.notify.HandlerCallback;
import ui.notify.UiHandler;
import app.localdb.dao.UserDao;
import m1.racing.request.CurrRoundPoller;
import m1.racing.request.GameOverPoller;
import m1.racing.request.GameOverRequest;
import m1.racing.request.OnTrackUsersPoller;
import m1.racing.request.RacingStatePoller;
import m1.racing.request.RoundListPoller;
import m1.racing.request.RoundListRequest;
import app.util.ApiEndpoints;
import app.util.LoopScheduler;
import app.util.NetUtils;
import app.util.SoundManager;
import app.util.ToastUtils;
import app.text.builder.outline.StringBuilders;

import java.io.IOException;
import java.util.HashMap;

/**
 * Controller for the racing/midtype battle gameplay.
 * Manages lap timing, racing state polling, on-track user polling,
 * countdown, sound playback, and the top-level exit flow.
 */
public class RacingGameController implements HandlerCallback {

    public final String tag = RacingGameController.class.getSimpleName();

    /**
     * Host activity. It supplies views, assets, scene and game ids and the fragment manager, and
     * it receives every postExit code.
     */
    public ControlUI controlUi;
    /**
     * Passed to RaceControlPanel at construction.
     */
    public UiHandler gameListener;

    /**
     * setUp creates these pollers, or requestRacingState does for the racing-state one, and start
     * launches them; stopTimer stops their loops and sets all three to null.
     */
    public CurrRoundPoller roundDataRequest;
    public RacingStatePoller racingStateRequest;
    public OnTrackUsersPoller onTrackUsersRequest;

    // Lap timing state
    public long startTime = 0;
    /**
     * Wall-clock millis when the current lap began. It is reset when the server lap count changes
     * or timing starts, and set to 0 when timing stops.
     */
    public long lapStartTime = 0;
    /**
     * Last lap count received in round data; any change from this value marks a new lap.
     */
    public int currentLaps = 0;
    /**
     * Read once in setUp to decide whether the last-lap text is visible; true by default.
     */
    public boolean showLastLap = true;
    /**
     * When true, requestExit fetches the round list instead of asking to exit, and tearDown does
     * not open the ranking list.
     */
    public boolean singlePlayer = false;
    /**
     * True while round data says timing has begun, meaning the start flag is set or at least one
     * lap is done.
     */
    public boolean timing = false;
    public long lapTime = 0;
    public StringBuilder lapBuilder = new StringBuilder();
    /**
     * Counts timing-start announcements. Keeping it below 1 limits the start toast and sound to
     * once per timing run; it is reset to 0 when timing stops.
     */
    public int startCount = 0;

    /**
     * Game id sent in racing-state requests; empty until it is copied from cacheGameId when racing
     * begins.
     */
    public String gameId = "";
    /**
     * Game id taken from State_Countdown responses; tearDown passes it to the ranking list.
     */
    public String cacheGameId = "";
    /**
     * Lap shown on screen, counted from 1; the next computed lap is compared with it to detect a
     * new lap.
     */
    public int lapNumber = 1;

    // Sound resources
    public String countdownSound = "countdown.mp3";
    /**
     * These asset file names also serve as keys in the SoundManager map and as the names passed to
     * playResource and stopSound.
     */
    public String userOnlineSound = "user_online.mp3";
    public String manGoSound = "man_go.mp3";
    public String raceLapsSound = "race_laps.mp3";
    /**
     * Handle returned by SoundManager.registerResource; it stays -1 if setUp never registers the
     * sounds.
     */
    public int soundId = -1;
    /**
     * Checked by playSound and by the countdown start in onMessage; false until
     * setSoundEnabled(true).
     */
    public boolean soundEnabled = false;

    /**
     * Panel holding the VS and Ready buttons, hint texts and countdowns; onMessage reads and
     * writes its fields directly.
     */
    public RaceControlPanel uiHelper;
    public StringBuilder logBuilder;

    /**
     * Racing state from the previous Notify_Msg_7 message with a non-null bean; null before the
     * first one.
     */
    public RacingState lastState;
    public TextLoadingDialog gameOverDialog;
    public AlertDialog exitDialog;

    public RelativeLayout lapLayout;
    public TrackUserListAdapter onTrackUsersPanel;
    public TextView lapText;
    public TextView bestLapText;
    public TextView curLapText;
    public TextView lastLapText;

    public RoundListDialog roundListDialog;
    public CountdownDialog countdownDialog;
    public ControlTopUIParams racingParams;

    /**
     * Set once the finished notice has been shown, so later over-countdown polls do not repeat it.
     */
    public boolean finishNotified = false;
    /**
     * When true, entering State_Racing skips the GO sound; false by default.
     */
    public boolean skipGoSound = false;

    /**
     * Stores its arguments and builds the RaceControlPanel; views, sounds and pollers are created
     * later in setUp.
     */
    public RacingGameController(ControlUI controlUi, UiHandler gameListener, ControlTopUIParams racingParams) {
        this.controlUi = controlUi;
        this.gameListener = gameListener;
        this.racingParams = racingParams;
        uiHelper = new RaceControlPanel(this, gameListener, racingParams);
    }

    /**
     * Initializes all UI components and data pollers for the racing game session.
     * <p>
     * It sets up:
     * <ul>
     *   <li>Lap timing UI (lap count, best lap, current lap, last lap)</li>
     *   <li>Sound playback for countdown, GO (mid type only), user online, and lap announcements</li>
     *   <li>Pollers: current round data, on-track users, racing state (mid type only)</li>
     * </ul>
     */
    @Override
    public void setUp() {
        logBuilder = new StringBuilder();

        // Initialize lap timing UI layout
        lapLayout = controlUi.findViewById(R.id.control_lap_layout);
        lapLayout.setVisibility(View.VISIBLE);
        lapText = controlUi.findViewById(R.id.control_lap);
        bestLapText = controlUi.findViewById(R.id.control_best_lap);
        curLapText = controlUi.findViewById(R.id.control_cur_lap);
        lastLapText = controlUi.findViewById(R.id.control_last_lap);

        // showLastLap is read only here, so changing it after setUp does not change visibility.
        if (showLastLap) {
            lastLapText.setVisibility(View.VISIBLE);
        } else {
            lastLapText.setVisibility(View.GONE);
        }

        // Typeface loaded from the Roboto-Regular.ttf asset and applied to the three time readouts
        // but not to lapText.
        Typeface tf = Typeface.createFromAsset(controlUi.getAssets(), "Roboto-Regular.ttf");
        curLapText.setTypeface(tf);
        bestLapText.setTypeface(tf);
        lastLapText.setTypeface(tf);

        // The round-data poller is built for every racing type, unlike the racing-state poller
        // below.
        roundDataRequest = new CurrRoundPoller(this, controlUi.getGameSceneId(), controlUi.getGameId());
        // Idle hint until round data reports timing; onMessage restores this text whenever timing
        // stops.
        curLapText.setText("驾驶到计时区开始计时");

        // Initialize sound resources based on racing type
        boolean isMidType = NetUtils.isMidType(racingParams.racingType);
        if (isMidType) {
            // Builds racingStateRequest with the current gameId, which is still empty here.
            // Non-mid types leave it null, and start and stopTimer check for that.
            requestRacingState();

            try {
                // If any openFd throws, the whole sound setup in this branch is skipped and
                // soundId stays -1.
                AssetFileDescriptor afdMusic = controlUi.getAssets().openFd(countdownSound);
                AssetFileDescriptor afdGo = controlUi.getAssets().openFd(manGoSound);
                AssetFileDescriptor afdUserOnline = controlUi.getAssets().openFd(userOnlineSound);
                AssetFileDescriptor afdLaps = controlUi.getAssets().openFd(raceLapsSound);

                SoundPlayBean countdownPlay = new SoundPlayBean();
                // The countdown loops until playGoSound or setSoundEnabled(false) stops it.
                countdownPlay.setLoopPlay(true);
                countdownPlay.setAfd(afdMusic);
                countdownPlay.setFileName(countdownSound);

                SoundPlayBean goPlay = new SoundPlayBean();
                goPlay.setAfd(afdGo);
                goPlay.setFileName(manGoSound);

                SoundPlayBean userOnlinePlay = new SoundPlayBean();
                userOnlinePlay.setAfd(afdUserOnline);
                userOnlinePlay.setFileName(userOnlineSound);

                SoundPlayBean lapsPlay = new SoundPlayBean();
                lapsPlay.setAfd(afdLaps);
                lapsPlay.setFileName(raceLapsSound);

                // Map keys are the file names that playSound and stopSound later receive as the
                // resource name.
                HashMap<String, SoundPlayBean> soundMap = new HashMap<>();
                soundMap.put(countdownSound, countdownPlay);
                soundMap.put(manGoSound, goPlay);
                soundMap.put(userOnlineSound, userOnlinePlay);
                soundMap.put(raceLapsSound, lapsPlay);

                // The pool is initialised, then the map is registered to obtain soundId, then
                // loaded; every later play or stop call needs that id.
                SoundManager.getInstance().initSoundPool();
                soundId = SoundManager.getInstance().registerResource(soundMap);
                SoundManager.getInstance().loadSoundResource(soundId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Non-mid types register only the user-online and lap sounds, so the countdown and GO
            // names are absent from this map.
            try {
                AssetFileDescriptor afdUserOnline = controlUi.getAssets().openFd(userOnlineSound);
                SoundPlayBean userOnlinePlay = new SoundPlayBean();
                userOnlinePlay.setAfd(afdUserOnline);
                userOnlinePlay.setFileName(userOnlineSound);

                AssetFileDescriptor afdLaps = controlUi.getAssets().openFd(raceLapsSound);
                SoundPlayBean lapsPlay = new SoundPlayBean();
                lapsPlay.setAfd(afdLaps);
                lapsPlay.setFileName(raceLapsSound);

                HashMap<String, SoundPlayBean> soundMap = new HashMap<>();
                soundMap.put(userOnlineSound, userOnlinePlay);
                soundMap.put(raceLapsSound, lapsPlay);

                SoundManager.getInstance().initSoundPool();
                soundId = SoundManager.getInstance().registerResource(soundMap);
                SoundManager.getInstance().loadSoundResource(soundId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Panel for the on-track user list, told whether the racing type is mid type.
        onTrackUsersPanel = new TrackUserListAdapter(this, isMidType, racingParams);

        // Without the stored general request the screen exits with -8996 and onTrackUsersRequest
        // stays null.
        GeneralReqBean generalReq = UserDao.getGeneralRequest();
        if (generalReq == null) {
            controlUi.postExit(-8996);
        } else {
            GameM1GetOnTrackUsersReqBean reqBean = new GameM1GetOnTrackUsersReqBean(generalReq);
            reqBean.setSceneId(controlUi.getGameSceneId());
            reqBean.setGameMode(1);
            onTrackUsersRequest = new OnTrackUsersPoller(reqBean, this);
        }

    }

    /**
     * Starts the data pollers.
     */
    @Override
    public void start() {
        // Must follow setUp, which creates these pollers. The racing-state poller is null-checked
        // because non-mid types never build it.
        roundDataRequest.start();
        if (racingStateRequest != null) {
            racingStateRequest.start();
        }
        onTrackUsersRequest.start();
    }

    /**
     * In single-player mode requests the round list, otherwise asks whether to leave the game.
     */
    @Override
    public void requestExit() {
        // The round-list poller runs on its own 1000 ms LoopScheduler rather than through start.
        // The scheduler is a local and is not kept in a field, so stopTimer does not reach it.
        if (singlePlayer) {
            RoundListPoller roundListPoller = new RoundListPoller(this, controlUi.getGameSceneId(), controlUi.getGameId());
            // The loop request is built from the poller's inner callback for the section
            // round-data method, plus the poller's scene and game ids.
            roundListPoller.loopRequest = new RoundListRequest(
                    roundListPoller.new RoundListCallback(ApiEndpoints.ApiMethod.M1getSectionRoundData),
                    roundListPoller.sceneId, roundListPoller.gameId);
            LoopScheduler scheduler = new LoopScheduler(1000);
            scheduler.addRequest(roundListPoller.loopRequest);
            scheduler.startLoop();
        } else {
            showExitDialog();
        }
    }

    /**
     * Stops each poller's loop if present and sets all three references to null, so repeated calls
     * are harmless; the exit dialog and tearDown both call it.
     */
    public final void stopTimer() {
        if (roundDataRequest != null && roundDataRequest.loopRequest != null) {
            roundDataRequest.loopRequest.stopLoopCall();
        }
        roundDataRequest = null;

        if (racingStateRequest != null && racingStateRequest.loopRequest != null) {
            racingStateRequest.loopRequest.stopLoopCall();
        }
        racingStateRequest = null;

        if (onTrackUsersRequest != null && onTrackUsersRequest.loopRequest != null) {
            onTrackUsersRequest.loopRequest.stopLoopCall();
        }
        onTrackUsersRequest = null;
    }

    /**
     * Used at race start to stop and drop the old poller before requestRacingState builds one with
     * the new gameId.
     */
    public final void stopRacingStateRequest() {
        if (racingStateRequest != null && racingStateRequest.loopRequest != null) {
            racingStateRequest.loopRequest.stopLoopCall();
        }
        racingStateRequest = null;
    }

    /**
     * Builds the poller but does not start it; callers start it through start() or directly.
     * gameId is read at call time, so the setUp call sends an empty id and the race-start call
     * sends cacheGameId.
     */
    public final void requestRacingState() {
        GeneralReqBean generalReq = UserDao.getGeneralRequest();
        if (generalReq == null) {
            controlUi.postExit(-8996);
        } else {
            GameM1GetRacingStateRsqBean reqBean = new GameM1GetRacingStateRsqBean(generalReq);
            reqBean.setSceneId(controlUi.getGameSceneId());
            reqBean.setVin(controlUi.getOriginalVin());
            reqBean.setGameId(gameId);
            racingStateRequest = new RacingStatePoller(reqBean, this);
        }
    }

    /**
     * Sound playback goes through this gate except for the countdown start in onMessage, which
     * checks soundEnabled itself. stopSound calls bypass it.
     */
    public final void playSound(int soundID, String soundRes) {
        if (!soundEnabled) {
            return;
        }
        SoundManager.getInstance().playResource(soundID, soundRes);
    }

    /**
     * Stops the countdown first because it was registered to loop, then plays GO if sound is
     * enabled.
     */
    public final void playGoSound() {
        SoundManager.getInstance().stopSound(soundId, countdownSound);
        playSound(soundId, manGoSound);
    }

    /**
     * Confirming stops the pollers, starts the game-over request and posts exit -8998. The dialog
     * is stored in exitDialog so the cancel button and tearDown can dismiss it.
     */
    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(controlUi);
        builder.setTitle("提示");
        builder.setMessage("确定退出游戏？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopTimer();
                sendGameOver();
                controlUi.postExit(-8998);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // exitDialog is assigned by builder.show() below, before either button can be
                // pressed.
                exitDialog.dismiss();
            }
        });

        exitDialog = builder.show();
    }

    /**
     * No-op in this mode.
     */
    @Override
    public void onStickMoved(float x, float y, boolean s) {
    }

    /**
     * Enables or disables sound playback.
     * <p>
     * Stops the countdown sound when sound is disabled.
     *
     * @param enabled true if sounds may be played, false otherwise
     */
    @Override
    public void setSoundEnabled(boolean enabled) {
        // Disabling stops the countdown loop at once; enabling does not restart it.
        if (!enabled) {
            SoundManager.getInstance().stopSound(soundId, countdownSound);
        }
        soundEnabled = enabled;
    }

    /**
     * Handles asynchronous messages from the data pollers/handlers.
     * <ul>
     *   <li>NotifyType.Notify_Msg: {@link CurrRoundDataResBean} - lap timing updates</li>
     *   <li>NotifyType.Notify_Msg_2: {@link RoundListResBean} - round list for single-player</li>
     *   <li>NotifyType.Notify_Msg_4 to Notify_Msg_6: {@link ResultParserDataBean} - results of reset, challenge and ready requests</li>
     *   <li>NotifyType.Notify_Msg_7: {@link GameM1RacingStateResBean} - racing state changes</li>
     *   <li>NotifyType.Notify_Msg_8: {@link GameM1OnTrackUsersResBean} - on-track users list</li>
     * </ul>
     *
     * @param message the incoming message
     */
    @Override
    public void onMessage(Message message) {
        // Round data branch: tracks lap changes, switches timing on or off, and refreshes the lap
        // and record texts.
        if (message.what == UiHandler.NotifyType.Notify_Msg.ordinal()) {
            CurrRoundDataResBean bean = (CurrRoundDataResBean) message.obj;

            // Any change in the lap count, up or down, restarts the lap clock.
            if (currentLaps != bean.getLaps()) {
                currentLaps = bean.getLaps();
                lapStartTime = System.currentTimeMillis();
            }

            // Timing counts as started if the server flag is nonzero or at least one lap is done.
            // For example, flag 0 with laps 0 stops timing, while flag 0 with laps 2 keeps it on.
            boolean shouldStart = bean.getStartFlag() != 0 || currentLaps >= 1;
            if (!shouldStart) {
                // The reset runs only on the change from timing to not timing, so repeated idle
                // messages leave the hint and counters alone.
                if (timing) {
                    timing = false;
                    lapStartTime = 0;
                    curLapText.setText("驾驶到计时区开始计时");
                    startCount = 0;
                }
            } else {
                timing = true;
            }

            // startCount limits this to one announcement per timing run. It is reset above when
            // timing stops, so a later restart announces again.
            if (timing && startCount < 1) {
                ToastUtils.showRaceToast("计时开始！");
                playSound(soundId, raceLapsSound);
                startCount++;
                lapStartTime = System.currentTimeMillis();
            }

            // Server laps count completed laps. Negatives are clamped to 0 and 1 is added for the
            // lap being driven, so laps 2 gives Lap 3 and laps -1 gives Lap 1.
            int lap = (bean.getLaps() >= 0 ? bean.getLaps() : 0) + 1;
            // Lap 1 is shown without toast or sound, which also covers a count that went back to
            // 0. A lap higher than before gets a toast and the lap sound. A lower lap above 1
            // updates lapNumber but leaves lapText unchanged.
            if (lap == 1) {
                lapNumber = lap;
                lapText.setText("Lap " + lap);
            } else if (lap > lapNumber) {
                String lapHint = StringBuilders.concat("Lap ", lap);
                lapText.setText(lapHint);
                ToastUtils.showRaceToast(lapHint);
                playSound(soundId, raceLapsSound);
            }
            lapNumber = lap;

            // An empty best or last record is shown as 00:00.000.
            String bestLap = !TextUtils.isEmpty(bean.getBestLapRecord()) ? bean.getBestLapRecord() : "00:00.000";
            bestLapText.setText("最佳成绩 " + bestLap);

            String lastLap = !TextUtils.isEmpty(bean.getLastLapRecord()) ? bean.getLastLapRecord() : "00:00.000";
            lastLapText.setText("上圈成绩 " + lastLap);
        } else if (message.what == UiHandler.NotifyType.Notify_Msg_2.ordinal()) {
            // A null round list falls back to the exit confirmation.
            RoundListResBean resBean = (RoundListResBean) message.obj;
            if (resBean != null) {
                roundListDialog = new RoundListDialog(resBean, controlUi);
                roundListDialog.show(controlUi.getSupportFragmentManager(), "RoundListDialog");
            } else {
                showExitDialog();
            }
        } else if (message.what == UiHandler.NotifyType.Notify_Msg_3.ordinal()) {
            // nothing to do for this notification
        } else if (message.what == UiHandler.NotifyType.Notify_Msg_4.ordinal()) {
            //重置圈道数据
            ResultParserDataBean bean = (ResultParserDataBean) message.obj;
            // Result of the reset request. The loading indicator is dismissed first in every
            // outcome.
            uiHelper.dismissLoading();
            String prompt = "操作失败，请稍后重试！";
            if (bean != null) {
                if (bean.isSuccess()) {
                    // When started is set by the State_Countdown branch below, a successful reset
                    // is accepted without a toast and the flag is cleared; otherwise the success
                    // toast is shown.
                    if (uiHelper.started) {
                        uiHelper.started = false;
                    } else {
                        prompt = "重置圈道数据成功！";
                        ToastUtils.showToast(prompt);
                    }
                    // Re-enables reset through the panel's controller, then returns so the failure
                    // toast below is skipped.
                    uiHelper.controller.setResetEnabled(true);
                    return;
                }
                // A failed result shows the server's error text; a null bean keeps the generic
                // retry prompt.
                prompt = bean.getErrorMsg();
            }

            ToastUtils.showToast(prompt);
        } else if (message.what == UiHandler.NotifyType.Notify_Msg_5.ordinal()) {
            //发起挑战
            ResultParserDataBean bean = (ResultParserDataBean) message.obj;
            // Result of the challenge request: success and failure both end in a single toast
            // after the loading indicator closes.
            uiHelper.dismissLoading();
            String prompt = "操作失败，请稍后重试！";
            if (bean != null) {
                if (bean.isSuccess()) {
                    prompt = "发起挑战成功！";
                } else {
                    prompt = bean.getErrorMsg();
                }
            }
            ToastUtils.showToast(prompt);
        } else if (message.what == UiHandler.NotifyType.Notify_Msg_6.ordinal()) {
            //比赛准备
            ResultParserDataBean bean = (ResultParserDataBean) message.obj;
            // Result of the ready request. On success the panel enters waiting, the Ready button
            // is hidden and shown as disabled, and the panel's controller blocks throttle.
            uiHelper.dismissLoading();
            String prompt = "操作失败，请稍后重试！";
            if (bean != null) {
                if (bean.isSuccess()) {
                    prompt = "游戏准备成功！";
                    ToastUtils.showToast(prompt);
                    uiHelper.waiting = true;
                    uiHelper.readyButton.setVisibility(View.INVISIBLE);
                    uiHelper.readyButton.setBackgroundResource(R.drawable.game_ready_disable);
                    uiHelper.controller.setJoystickThrottle(false);
                    return;
                }
                prompt = bean.getErrorMsg();
            }
            ToastUtils.showToast(prompt);
        } else if (message.what == UiHandler.NotifyType.Notify_Msg_7.ordinal()) {
            //比赛状态更新
            GameM1RacingStateResBean resBean = (GameM1RacingStateResBean) message.obj;
            if (resBean != null) {
                int remainTime;
                int state = resBean.getRacingState();
                // The state integer indexes RacingState by declaration order, so values 0 to 5 map
                // to State_Idle through State_Over.
                RacingState racingState = RacingState.values()[state];

                // update the control panel only when its shown state changes
                RaceControlPanel panel = uiHelper;
                if (panel != null) {
                    RacingState shownState = panel.raceState;
                    // panel.raceState guards these UI changes, so repeated polls of the same state
                    // do not restart countdowns or rewrite hints.
                    if (shownState == null || shownState != racingState) {
                        panel.raceState = racingState;
                        switch (racingState) {
                            case State_Idle:
                                panel.vsButton.setBackgroundResource(R.drawable.game_vs);
                                panel.readyButton.setBackgroundResource(R.drawable.game_ready);
                                panel.vsButton.setVisibility(View.VISIBLE);
                                panel.readyButton.setVisibility(View.VISIBLE);
                                panel.buttonLayout.setVisibility(View.VISIBLE);
                                panel.rightHintText.setText("请按 VS 键发起比赛！");
                                panel.waiting = false;
                                // pendingState holds the state before this change. Falling from
                                // Ready back to Idle shows a warning, restores throttle through
                                // the controller and stops the ready countdown.
                                if (panel.pendingState == RacingState.State_Ready) {
                                    ToastUtils.showRaceToast("准备人数不足，无法开始游戏！");
                                    panel.controller.setJoystickThrottle(true);
                                    panel.stopCountdown();
                                }
                                break;
                            case State_Ready:
                                panel.vsButton.setVisibility(View.INVISIBLE);
                                panel.vsButton.setBackgroundResource(R.drawable.game_vs_disable);
                                panel.rightHintText.setText("请驾驶到出发区按下Ready键！");
                                remainTime = resBean.getRemainTime();
                                panel.topHintLayout.setVisibility(View.VISIBLE);
                                panel.topHintText.setText("请在出发区按下 Ready 键");
                                // A remaining time of zero or less falls back to 60 seconds; for
                                // example 0 gives 60 and 15 gives 15.
                                panel.readyCountdown = remainTime <= 0 ? 60 : remainTime;
                                panel.countdownText.setText("" + panel.readyCountdown);
                                panel.scheduleReadyTick();
                                break;
                            case State_Countdown:
                                // Stops the ready countdown and sets started, which makes the next
                                // successful reset silent, then disables the panel actions and
                                // hides the buttons.
                                panel.stopCountdown();
                                panel.started = true;
                                panel.setActionsEnabled(false);
                                panel.readyButton.setVisibility(View.INVISIBLE);
                                panel.buttonLayout.setVisibility(View.INVISIBLE);
                                panel.readyButton.setBackgroundResource(R.drawable.game_ready_disable);
                                panel.rightHintText.setText("开始倒计时！");
                                break;
                            case State_Racing:
                                panel.rightHintText.setText("比赛进行中！");
                                panel.readyButton.setBackgroundResource(R.drawable.game_ready_disable);
                                panel.vsButton.setBackgroundResource(R.drawable.game_vs_disable);
                                break;
                            case State_Over_Countdown:
                                remainTime = resBean.getRemainTime();
                                panel.topHintLayout.setVisibility(View.VISIBLE);
                                panel.topHintText.setText("比赛结束倒计时");
                                // Same fallback as the ready countdown: a remaining time of zero
                                // or less becomes 60 seconds.
                                panel.gameOverCountdown = remainTime <= 0 ? 60 : remainTime;
                                panel.countdownText.setText("" + panel.gameOverCountdown);
                                panel.scheduleGameOverTick();
                                break;
                            case State_Over:
                                panel.topHintLayout.setVisibility(View.GONE);
                                panel.vsButton.setBackgroundResource(R.drawable.game_vs);
                                panel.readyButton.setBackgroundResource(R.drawable.game_ready);
                                panel.rightHintText.setText("比赛结束！");
                                break;
                            default:
                                break;
                        }
                        // Recorded after the switch, so the next change can tell which state came
                        // before it.
                        panel.pendingState = racingState;
                    }
                }

                // This switch is driven by lastState, which is kept apart from panel.raceState.
                // Entry actions here run once per state change, even if the panel is absent.
                // lastState is updated only after both switches.
                switch (racingState) {
                    case State_Idle:
                        break;
                    case State_Ready:
                        break;
                    case State_Countdown:
                        // Each State_Countdown poll refreshes the cached id. tearDown passes it to
                        // the ranking list even if racing never started.
                        cacheGameId = resBean.getGameId();
                        StringBuilders.create("updateForGameState: cacheGameId=").append(cacheGameId).toString();
                        // Blocks throttle for the countdown; setThrottleForState acts only when
                        // the state differs from lastState.
                        setThrottleForState(false, racingState);
                        remainTime = resBean.getRemainTime();
                        // The countdown sound and dialog start once, on entering the state, and
                        // the dialog starts from the server's remaining seconds.
                        if (lastState == null || lastState != racingState) {
                            if (soundEnabled) {
                                SoundManager.getInstance().playResource(soundId, countdownSound);
                            }

                            // Stored in countdownDialog so dismissCountdown and tearDown can
                            // cancel it later.
                            countdownDialog = new CountdownDialog(this, false);
                            countdownDialog.secondsLeft = remainTime;
                            countdownDialog.show(controlUi.getSupportFragmentManager(), "GameM1CountdownDialog");
                        }
                        break;
                    case State_Racing:
                        // Throttle is re-enabled on entering Racing.
                        setThrottleForState(true, racingState);
                        if (lastState == null || lastState != racingState) {
                            // Adopts the id cached during the countdown; if Racing arrives without
                            // a prior countdown message, cacheGameId may still be empty.
                            gameId = cacheGameId;
                            if (!skipGoSound) {
                                playGoSound();
                            }

                            // The countdown dialog is cancelled and dropped once racing starts.
                            // tearDown cancels it too if it is still held.
                            dismissCountdown();

                            // A long toast with an inflated custom view shows GO centred and
                            // raised by 20 dp.
                            View layout = LayoutInflater.from(TheApp.appContext).inflate(R.layout.dialog_big_hint_text, null);
                            Toast toast = Toast.makeText(TheApp.appContext, "", Toast.LENGTH_LONG);
                            toast.setView(layout);
                            TextView textView = layout.findViewById(R.id.big_hint_text);
                            textView.setText("GO");
                            toast.setGravity(Gravity.CENTER, AppUtils.dpToPx(0.0F), -AppUtils.dpToPx(20.0F));
                            toast.show();

                            // Rebuilds the racing-state poller so later requests carry the gameId
                            // adopted above, then starts it directly because start() has already
                            // run.
                            stopRacingStateRequest();
                            requestRacingState();
                            racingStateRequest.start();
                        }
                        break;
                    case State_Over_Countdown:
                        // A userGameState of 1 counts as finished. finishNotified limits the
                        // notice to one per controller across all polls.
                        int userGameState = resBean.getUserGameState();
                        boolean finished = (userGameState == 1);
                        if (!finishNotified) {
                            if (finished) {
                                ToastUtils.showRaceToast("您已完成比赛");
                                if (uiHelper != null) {
                                    uiHelper.rightHintText.setText("您已完成比赛！");
                                }
                                finishNotified = true;
                            }
                        }
                        break;
                    case State_Over:
                        // Game over runs once: it is skipped only when the previous message was
                        // also State_Over, so a null lastState on the first message still triggers
                        // it.
                        if (lastState != null) {
                            if (lastState == RacingState.State_Over) {
                                break;
                            }
                        }

                        gameOverDialog = new TextLoadingDialog(controlUi, "Game Over", false);
                        gameOverDialog.show();
                        // Uses the same exit code as confirming the exit dialog.
                        controlUi.postExit(-8998);
                        break;
                    default:
                        break;
                }


                // Messages with a null bean never reach this line, so they leave lastState
                // unchanged.
                lastState = racingState;
            }
        } else if (message.what == UiHandler.NotifyType.Notify_Msg_8.ordinal()) {
            GameM1OnTrackUsersResBean resBean = (GameM1OnTrackUsersResBean) message.obj;
            // A null bean or null data leaves the on-track list as it is.
            if (resBean != null && resBean.getData() != null) {
                onTrackUsersPanel.updateUsers(resBean.getData());
            }
        }
    }

    /**
     * Stops the pollers and closes all dialogs; unless the exit code is -8997 or
     * the game is single-player, opens the ranking list.
     *
     * @param exitCode the code the game ended with
     */
    @Override
    public void tearDown(int exitCode) {
        // Pollers stop first, then each dialog is dismissed and its field set to null, so a second
        // teardown finds nothing left to close.
        stopTimer();
        if (roundListDialog != null) {
            roundListDialog.dismiss();
            roundListDialog = null;
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        if (countdownDialog != null) {
            countdownDialog.cancelCountdown();
            countdownDialog = null;
        }
        if (gameOverDialog != null) {
            if (gameOverDialog.isShowing()) {
                gameOverDialog.dismiss();
            }
            gameOverDialog = null;
        }
        if (uiHelper != null) {
            // Marks the panel paused, then closes its dialog and loading indicator.
            uiHelper.paused = true;
            if (uiHelper.dialog != null) {
                if (uiHelper.dialog.isShowing()) {
                    uiHelper.dialog.dismiss();
                }
                uiHelper.dialog = null;
            }
            uiHelper.dismissLoading();
        }
        // Exit code -8997 and single-player sessions leave without the ranking list; any other
        // code opens it, including -8996 and -8998 posted by this class.
        if (exitCode != -8997 && !singlePlayer) {
            Intent intent = new Intent(controlUi, RankingListActivity.class);
            intent.putExtra("GameMode", controlUi.getGameMode());
            intent.putExtra("GameSceneId", controlUi.getGameSceneId());
            // For mid types, a non-empty cacheGameId is also saved under the preference key _n.
            if (NetUtils.isMidType(racingParams.racingType) && !TextUtils.isEmpty(cacheGameId)) {
                AppUtils.putPref("_n", cacheGameId);
            }
            // GameId is empty here if no State_Countdown message was ever received.
            intent.putExtra("GameId", cacheGameId);
            intent.putExtra("RacingType", racingParams.racingType);
            intent.putExtra("RacingLaps", racingParams.racingLaps);
            controlUi.startActivity(intent);
        }
    }

    /**
     * The game-over request runs on its own 1000 ms LoopScheduler; without a general request, exit
     * -8996 is posted instead.
     */
    public final void sendGameOver() {
        GeneralReqBean generalReq = UserDao.getGeneralRequest();
        if (generalReq == null) {
            controlUi.postExit(-8996);
        } else {
            GameM1GameOverReqBean reqBean = new GameM1GameOverReqBean(generalReq);
            reqBean.setSceneId(controlUi.getGameSceneId());
            reqBean.setVin(controlUi.getOriginalVin());

            GameOverPoller gameOverPoller = new GameOverPoller(reqBean, this);
            gameOverPoller.loopRequest = new GameOverRequest(
                    gameOverPoller.new GameOverCallback(ApiEndpoints.ApiMethod.M1GameOver),
                    gameOverPoller.reqBean);
            LoopScheduler scheduler = new LoopScheduler(1000);
            scheduler.addRequest(gameOverPoller.loopRequest);
            scheduler.startLoop();
        }
    }

    /**
     * Returns early when the state matches lastState, so throttle changes only on entering a
     * state; a null lastState counts as a change.
     */
    public final void setThrottleForState(boolean canThrottle, RacingState newState) {
        if (lastState != null && lastState == newState) {
            return;
        }
        setJoystickThrottle(canThrottle);
    }

    /**
     * Enables or disables throttle on both joysticks.
     *
     * @param enabled true to allow throttle input, false to block it
     */
    public void setJoystickThrottle(boolean enabled) {
        // Looks up both joystick views on every call and applies the same flag to each.
        JoystickView leftJoy = controlUi.findViewById(R.id.directionJoystick);
        JoystickView rightJoy = controlUi.findViewById(R.id.throttleJoystick);
        leftJoy.setThrottleEnable(enabled);
        rightJoy.setThrottleEnable(enabled);
    }

    public void setResetEnabled(boolean enabled) {
    }

    /**
     * Cancels the countdown and drops the reference; it does nothing when no dialog is held.
     */
    public final void dismissCountdown() {
        if (countdownDialog != null) {
            countdownDialog.cancelCountdown();
            countdownDialog = null;
        }
    }

    /**
     * Declaration order matters, because onMessage maps the server's integer state by ordinal;
     * reordering or inserting constants changes which state a value means.
     */
    public enum RacingState {
        State_Idle,
        State_Ready,
        State_Countdown,
        State_Racing,
        State_Over_Countdown,
        State_Over
    }
}
