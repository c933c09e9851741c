/*
 * Runs one remote car driving session on screen. It reads the launch intent, starts a
 * StreamSession once the video surface exists, and turns touch sticks, game controller axes,
 * buttons and the orientation sensor into values in mParam, which it shares with the
 * ControlUpdateTask that a Timer runs every 20 ms. Timers, sessions and HTTP callbacks reach the
 * views only through numbered mMainHandler messages. Competitive games poll the server through
 * LoopScheduler loops whose replies arrive via GameRequestListener and move mState from -1 through
 * 1, 2 (countdown) and 3 (running) to 4 (result). Leaving always goes through postExit or onPause
 * into onExecExit, which either tears everything down or prepares a restart.
 */
package com.garvirex.epgamer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import c.b.k.AppUtils;

import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;
import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.ControlTopUIParams;
import com.garvirex.epgamer.bean.EagleEyeBean;
import com.garvirex.epgamer.bean.EagleEyesIntent;
import com.garvirex.epgamer.bean.GameResultBean;
import com.garvirex.epgamer.bean.SelectSpeedInfoBean;
import com.garvirex.epgamer.bean.SpeedConfigBean;
import com.garvirex.epgamer.bean.request.CallForHelpReqBean;
import com.garvirex.epgamer.bean.request.ChannelLockBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.BaseResBean;
import com.garvirex.epgamer.bean.response.GameCountdownResBean;
import com.garvirex.epgamer.bean.response.GameResultResBean;
import com.garvirex.epgamer.customview.JoystickView;
import com.garvirex.epgamer.qx.R;
import com.google.android.material.imageview.ShapeableImageView;

import app.control.AudioModeListener;
import app.control.CameraJoystickListener;
import app.control.ControlUpdateTask;
import app.control.DirectJoystickListener;
import app.control.DismissClickListener;
import app.control.DynamicModeListener;
import app.control.EagleEyesIntentToken;
import app.control.OperationModeListener;
import app.control.OverlayChangeListener;
import app.control.PlayModeListener;
import app.control.PlaybackLoop;
import app.control.Resolution;
import app.control.ServerConfig;
import app.control.Session;
import app.control.SessionRunnable;
import app.control.ShutdownTask;
import app.control.StreamSession;
import app.control.SwappedJoystickListener;
import app.control.UdpClient;
import app.localdb.dao.UserDao;
import app.game.dialog.ControlDialog;
import app.game.dialog.GameSceneResultDialog;
import app.game.dialog.SpinnerLoadingDialog;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.scene.AgainGameRequest;
import app.scene.CountdownRequest;
import app.scene.GameRecordRequest;
import app.scene.CountdownTicker;
import app.message.BottomBarView;
import app.message.DismissDialogClick;
import app.message.ExitDialogClick;
import app.message.GameControlManager;
import app.message.SteerHud;
import ui.notify.HandlerCallback;
import app.race.control.RacingGameController;
import app.control.tank.TankGameScreen;
import app.util.ApiEndpoints;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.GameDivisionHolder;
import app.util.JsonUtils;
import app.util.LoopScheduler;
import app.util.NetUtils;
import app.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ControlUI extends AppCompatActivity implements SensorEventListener {

    public Timer mTimer;
    /**
     * The eagle eye camera picked for the panorama view. It is set directly when the venue has one
     * camera and by EagleEyeClickListener when it has several. Message 4 decodes its channel and
     * shows a toast instead when it is null.
     */
    public EagleEyeBean mEagleEye;
    /**
     * Idle warning built by message 16 and updated each second by message 17. onDialogCancel and
     * onDestroy dismiss it.
     */
    public ControlDialog idleWarningDialog;
    /**
     * Once-per-second idle countdown. onCreate creates it only for practice racing outside the mid
     * race types, so at other times it stays null, and resetIdleTicker depends on it being
     * present.
     */
    public CountdownTicker idleTicker;
    /**
     * Holds channel, token and user id from the intent. A preview sets only the channel, and for a
     * mock user it stays null, which is why getChannelNo and startControl check it.
     */
    public ChannelLockBean mUserBean;
    public int mCarModel;
    public Button btnSetting;
    public JoystickView joyPurpose;
    public SteerHud hudController;
    public JoystickView joyLevel;
    public AlertDialog panoramicDialog;
    public AlertDialog callForHelpDialog;
    public PopupWindow popupWindow;
    public PopupWindow popupWindow_Play_Speed;
    public PopupWindow mEagleEyeChildPop;
    public Button btnSpeed;
    public LinearLayout topButtonLayout;
    public SurfaceView playSurface;
    public SurfaceView mOverLookPlayView;
    public SurfaceHolder surfaceHolder; // holder of the car video surface
    public GameControlManager gameHud;
    public TextView playTime;
    public AlertDialog warningDialog;
    public TextView txtSpeed;
    public Button overLookButton;
    /**
     * Racing type, lap count and timeout from the intent. onCreate copies them into
     * ControlTopUIParams for the top bar, and raceType also selects the mid-type speed and idle
     * rules.
     */
    public int raceType;
    public int raceCount;
    public int raceTime;
    /**
     * Spinner shown while a paused session is being recovered. startControl creates it, and
     * message 22 dismisses it and clears it two seconds later.
     */
    public SpinnerLoadingDialog loading;
    public Resolution mResolution;
    /**
     * Created only on a full exit in onExecExit. Its task calls System.exit after 3 s unless
     * message 2 cancels it first.
     */
    public Timer exitTimer;
    /**
     * The three polling requests stay reachable here so that their handlers can call
     * nextRequestCall or stopLoopCall, and so that releaseRequests can stop whichever loops are
     * running.
     */
    public CountdownRequest mCountdownRequest;
    public GameRecordRequest mGameRecordRequest;
    public AgainGameRequest mAgainGameRequest;
    public LinearLayout waitStartLayout;
    public TextView waitHintText;
    public TextView waitCountdownText;
    public TextView waitGoText;
    /**
     * Seconds left before the game starts. Every flag-2 countdown response overwrites it with the
     * server value, and message 13 decrements it once per second while redrawing.
     */
    public int countdownSeconds;
    public GameSceneResultDialog gameResultDialog;
    public Surface videoSurface; // surface the car video is rendered to
    public Button btnExit;
    /**
     * Points at mMainHandler from onCreate on. Messages 2 and 20 set it to null, so code reading
     * it through getCallbackHandler sees null once teardown has started.
     */
    public Handler callbackHandler;
    public Button btnCallForHelp;
    public SensorManager mSensorManager;
    /**
     * The speed entry currently selected in the speed popup. SpeedSelectListener checks its
     * position again when a higher level is refused.
     */
    public SelectSpeedInfoBean nowCarSpeedInfo;
    public TextView stateText;
    public ArrayList<EagleEyeBean> eagleEyeBeans;
    public final String TAG = ControlUI.class.getSimpleName();
    public Surface overlookSurface = null; // surface the eagle eye video is rendered to
    /**
     * Input state shared by every handler in this class. Touch, controller and sensor input write
     * throttle, gear, camera and channel levels here, and a new StreamSession is built from its
     * pair ids, user id and token.
     */
    public ControlParams mParam = new ControlParams();
    /**
     * The car video and command session. startControl replaces it, and onExecExit stops it and
     * sets it to null, so null means paused or exiting.
     */
    public StreamSession mController = null;
    /**
     * The preview session created by startTrySee. stopOverLook and onExecExit stop it.
     */
    public Session mTryLookController = null;
    /**
     * Headings from the orientation sensor. curDegress is the last reading, and prevDegress is the
     * reference taken when the gear goes from N to D. While prevDegress is -1, onSensorChanged
     * does not steer.
     */
    public int prevDegress = -1;
    public int curDegress = -1;
    public boolean isMockUser = false;
    /**
     * At 1, registerSensor returns at once and the stick and controller handlers do the steering.
     * Any other value registers the orientation sensor and turns stick steering off.
     */
    public int mSensorReg = 1;
    /**
     * A value of 2 hides the back-view camera button in initTouchButtons.
     */
    public int mCameraMode = 1;
    /**
     * At 1 the gear button is hidden and handleAxisInput skips all N/D/R logic. Any other value
     * enables gear-aware throttle.
     */
    public int mGear = 1;
    /**
     * A value of 2 shows both sticks, and 1 shows a single stick on the mDynamicSide side. It is
     * persisted under "_c" and forced to 2 when AppConfig.mode is 3.
     */
    public int mOperationMode = 2;
    public int mDynamicSide = AppConstants.DYNAMIC_SIDE_LEFT;
    public boolean mTrySee = false;
    /**
     * Preview seconds left. resetGameTimer sets it to 61, and message 8 counts it down to 0 once
     * per second.
     */
    public long remainingSecond = 0L;
    public int mAudioState = AppConstants.AUDIO_OPEN;
    public int mResolvingPower = 480;
    public int mTaskLevel = 1;
    /**
     * True for competitive play, set by GameMode 2 or by the ScenePlayType extra. It makes
     * onCreate wait for the server start signal and caps the speed levels to the scene limit.
     */
    public boolean isControllerTypePlay = false;
    public String sceneId = "";
    /**
     * Number of speed levels the player may use. It comes from the intent or GameDivisionHolder,
     * is raised to at least 1, and onCreate may cap or raise it using sceneRestriction.
     */
    public int userDivisionLevel = 1;
    public int sceneRestriction = 1;
    public String eagleEyesJson = "";
    public String mRecordId = "";
    /**
     * Once true, scheduleRefresh stops posting message 21, so the game clock freezes when the
     * result dialog appears. resetGameTimer clears it.
     */
    public boolean gameResultShown = false;
    /**
     * Game phase from the countdown poll: -1 waiting, 1, 2 countdown, 3 running, 4 result
     * received. It is read and written only through the synchronized accessors.
     */
    public int mState = -1;
    public ArrayList<SelectSpeedInfoBean> speedInfoBeans = new ArrayList<>();
    public boolean isResume = false;
    /**
     * Zero-padding formats for formatTime. For example, 7 prints as "07" with the first and as
     * "007" with the second.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("00");
    public DecimalFormat decimalFormat2 = new DecimalFormat("000");
    public StringBuilder stringBuilder = new StringBuilder();
    public int minimumSecond = 0;
    /**
     * Passed by message 21 to formatTime as showSeconds, so true shows minutes:seconds.hundredths
     * of elapsed game time.
     */
    public boolean isShowTimer = true;
    /**
     * Wall-clock start in ms. Message 21 and the tank screen measure elapsed time from it, and
     * resetGameTimer resets it for every non-preview game.
     */
    public long gameStartTime = 0L;
    /**
     * isExiting is set by message 1 and stops onPause from calling onExecExit again. isDestroyed
     * is set in onDestroy. Both stop the self-rescheduling messages 8 and 21.
     */
    public boolean isExiting = false;
    public boolean isDestroyed = false;
    /**
     * carVin is only displayed on the top bar. orginalVin goes into the rescue request and is
     * matched against the speed configuration entries.
     */
    public String carVin = "";
    public String orginalVin = "";
    public boolean hasCallForHelp = true;
    /**
     * Counted seconds since the last successful rescue call, capped at 30. The rescue button works
     * only at 30, message 18 resets it to 0 on success, and formatTime advances it.
     */
    public int callForHelpTime = 30;
    /**
     * Milliseconds accumulated by formatTime at 22 per call with seconds shown. Each time it
     * reaches 1000 it counts one second for callForHelpTime.
     */
    public int tickInterval = 0;
    /**
     * From the GameMode extra: 1 selects the racing controller paths, 2 competitive play, and 3
     * the tank screen, which also hides the operation-mode setting.
     */
    public int gameMode = 0;
    /**
     * Time of the last warning shown by message 19, used to show at most one warning every 20 s.
     */
    public long lastWarnTime = 0L;
    /**
     * Exit code handed to GameControlManager.onUiDestroy by message 2. onExecExit overwrites it
     * only while a session exists.
     */
    public int lastExitCode = -8998;
    /**
     * Time limit from the LimitTime extra, 3 when absent. It is exposed through getLimitTime.
     */
    public int limitTime = 3;
    public VideoMode videoMode = VideoMode.Car_Video;
    /**
     * Set when a pause keeps the UDP client in fast mode. The next startControl shows a spinner
     * and reconnects two seconds later through message 22.
     */
    public boolean isRecovery = false;
    public int tickCount = 0;

    /**
     * Bound to the main looper, so every view change posted from timers, sessions or HTTP
     * callbacks runs on the UI thread. Cases 2 and 20 break out to finish(), and every other case
     * returns.
     */
    public Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Release related resources and leave the game
                    ServerConfig.init();
                    // isExiting is set before onExecExit so that the onPause that follows does not
                    // call onExecExit again with -8997, and so that messages 8 and 21 stop
                    // rescheduling.
                    isExiting = true;
                    onExecExit(msg.arg1, (String) msg.obj);
                    return;
                case 2: {
                    // Cancels the System.exit task that onExecExit scheduled for 3 s. This message
                    // arrives about 2 s after onExecExit (1 s for message 6 plus 1 s), so finish()
                    // normally closes the activity first.
                    exitTimer.cancel();
                    callbackHandler = null;
                    GameControlManager hud = gameHud;
                    if (hud != null) {
                        hud.onUiDestroy(lastExitCode);
                    }
                    break;
                }
                case 4: {
                    // Start the eagle eye video
                    EagleEyeBean eagleEye = mEagleEye;
                    if (eagleEye != null) {
                        mController.startDecoding(eagleEye.getChannelNo());
                        return;
                    }
                    ToastUtils.showToast("抱歉暂时无法查看！未找到该鹰眼摄像头！");
                    return;
                }
                case 6: {
                    RelativeLayout renderLayout = (RelativeLayout) findViewById(R.id.render_layout);
                    // Removing both video views destroys their surfaces, which runs the
                    // surfaceDestroyed callbacks that release them, one second before message 2
                    // finishes the activity.
                    renderLayout.removeView(playSurface);
                    renderLayout.removeView(mOverLookPlayView);
                    mMainHandler.sendEmptyMessageDelayed(2, 1000L);
                    return;
                }
                case 8: {
                    // Preview countdown. With remainingSecond 61 the first tick shows 60, which
                    // formatTime renders as "00:01:00", and the ticks stop when the value reaches
                    // 0 or the activity exits.
                    if (remainingSecond > 0L) {
                        remainingSecond--;
                        playTime.setText(formatTime(remainingSecond, false, stringBuilder, false));
                        if (!isExiting && !isDestroyed) {
                            mMainHandler.sendEmptyMessageDelayed(8, 1000L);
                        }
                    }
                    return;
                }
                case 9: {
                    int delayTime = (Integer) msg.obj;
                    // Latency colouring. For example, 80 ms uses state_taken, 70 ms uses
                    // color_vip_bg and 40 ms uses color_wx_green, and the number is shown with an
                    // "ms" suffix.
                    if (delayTime >= 75) {
                        stateText.setTextColor(getResources().getColor(R.color.state_taken));
                    } else if (delayTime >= 60) {
                        stateText.setTextColor(getResources().getColor(R.color.color_vip_bg));
                    } else {
                        stateText.setTextColor(getResources().getColor(R.color.color_wx_green));
                    }
                    stateText.setText(delayTime + "ms");
                    return;
                }
                case 10:
                    // Sent when the countdown poll first reports flag 0. It shows the wait layout
                    // without starting a second poll, because the poll that reported the flag is
                    // still running.
                    showWaitingHint(ControlUI.this);
                    return;
                case 11:
                    setHintText(ControlUI.this, "正在等待其他玩家进入，请稍等...");
                    return;
                case 12:
                    // Stores the server countdown and starts the message 13 loop at once.
                    countdownSeconds = (Integer) msg.obj;
                    mMainHandler.sendEmptyMessage(13);
                    return;
                case 13:
                    setHintText(ControlUI.this, "游戏将在倒计时结束时开始");
                    // With countdownSeconds at 3 the text shows 3, 2 and 1 a second apart, and the
                    // loop stops after reaching 0. Each later flag-2 response can still reset the
                    // value while the loop runs.
                    if (countdownSeconds > 0) {
                        waitCountdownText.setVisibility(View.VISIBLE);
                        waitCountdownText.setText("" + countdownSeconds);
                        countdownSeconds--;
                        mMainHandler.sendEmptyMessageDelayed(13, 1000L);
                    }
                    return;
                case 14:
                    // Sent once when the poll first reports flag 3. It applies the saved stick
                    // layout, starts the 22 ms game clock and replaces the wait layout with the
                    // driving controls.
                    setOperationMode(mOperationMode);
                    setDynamicSide(mDynamicSide);
                    scheduleRefresh();
                    setControlsVisible(true);
                    waitStartLayout.setVisibility(View.GONE);
                    return;
                case 15: {
                    GameResultBean data = (GameResultBean) msg.obj;
                    // Setting gameResultShown here also stops the message 21 clock, so the shown
                    // time freezes at the result.
                    gameResultShown = true;
                    gameResultDialog = new GameSceneResultDialog(ControlUI.this, false, data);
                    gameResultDialog.show(getSupportFragmentManager(), "GameResultDialog");
                    return;
                }
                case 16: {
                    int warnTime = msg.arg1;
                    // The idle warning appears only while the activity is resumed. In the
                    // background, the same trigger exits at once with -8998, which onExecExit
                    // handles without a toast.
                    if (isResume) {
                        idleWarningDialog = new ControlDialog(ControlUI.this);
                        idleWarningDialog.title = "提示";
                        idleWarningDialog.message = "您似乎很长时间没有驾驶车辆了，为了您的权益\n游戏将在 " + warnTime + "s 后退出";
                        idleWarningDialog.confirmText = "继续游戏";
                        AlertDialog.Builder builder = new AlertDialog.Builder(idleWarningDialog.controlUi);
                        builder.setTitle(idleWarningDialog.title);
                        builder.setMessage(idleWarningDialog.message);
                        builder.setPositiveButton(idleWarningDialog.confirmText, idleWarningDialog.new ConfirmClickListener());
                        builder.setCancelable(false);
                        idleWarningDialog.dialog = builder.create();
                        idleWarningDialog.dialog.setCanceledOnTouchOutside(false);
                        Dialog dialog = idleWarningDialog.dialog;
                        if (dialog != null) {
                            dialog.show();
                        }
                        return;
                    }
                    postExit(-8998);
                    return;
                }
                case 17: {
                    int warnTime = msg.arg1;
                    if (idleWarningDialog != null) {
                        // Only rewrites the text of a warning that is already open, so updates
                        // that arrive before message 16 are dropped.
                        idleWarningDialog.updateMessage("您似乎很长时间没有驾驶车辆了，为了您的权益\n游戏将在 " + warnTime + "s 后退出");
                    }
                    return;
                }
                case 18: {
                    // arg1 is 1 when handleCallForHelpResponse found no error text. On success,
                    // callForHelpTime is reset so the button stays blocked for the next 30 counted
                    // seconds.
                    if (msg.arg1 == 0) {
                        ToastUtils.showToast("呼叫失败！请稍后重试！");
                        return;
                    }
                    callForHelpTime = 0;
                    ToastUtils.showToast("呼叫成功！请耐心等待！");
                    return;
                }
                case 19: {
                    int code = msg.arg1;
                    String contentStr = (String) msg.obj;
                    // show this warning at most once every 20 seconds
                    if (lastWarnTime != 0L) {
                        if (Math.abs(System.currentTimeMillis() - lastWarnTime) <= 20000L) {
                            return;
                        }
                        lastWarnTime = 0L;
                    }
                    // The window is only checked against the last shown time. For example,
                    // warnings at 0 s, 10 s and 25 s show the first and the third. A warning
                    // skipped because a dialog is still open still moves the window.
                    lastWarnTime = System.currentTimeMillis();
                    if (warningDialog != null && warningDialog.isShowing()) {
                        return;
                    }
                    if (TextUtils.isEmpty(contentStr)) {
                        // A missing text falls back to a fixed message for code 3 and otherwise to
                        // AppUtils.errorText(code, "").
                        if (code == 3) {
                            contentStr = "您的驾驶行为可能会损坏赛车，请按赛道指示谨慎驾驶赛车！";
                        } else {
                            contentStr = AppUtils.errorText(code, "");
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ControlUI.this);
                    builder.setTitle("警告！");
                    builder.setMessage(contentStr);
                    builder.setPositiveButton("确定", new DismissClickListener(ControlUI.this));
                    warningDialog = builder.show();
                    return;
                }
                case 20: {
                    // Hides both video views and stops handing out callbackHandler before
                    // finish(). Unlike the 6 and 2 path, the views stay attached and the exit
                    // timer is not touched.
                    if (playSurface.getVisibility() == View.VISIBLE) {
                        playSurface.setVisibility(View.GONE);
                    }
                    if (mOverLookPlayView.getVisibility() == View.VISIBLE) {
                        mOverLookPlayView.setVisibility(View.GONE);
                    }
                    callbackHandler = null;
                    break;
                }
                case 21: {
                    // Refresh the game time on the top bar
                    GameControlManager hud = gameHud;
                    // Mode 3 passes the start time to the tank screen. Other modes format the
                    // elapsed milliseconds, so 75,430 ms with isShowTimer true reads "01:15.43".
                    if (hud.gameMode == 3) {
                        HandlerCallback modeControl = hud.modeControl;
                        if (modeControl != null) {
                            ((TankGameScreen) modeControl).updateTime(gameStartTime);
                        }
                    } else {
                        hud.playTimeText.setText(hud.controlUi.formatTime(System.currentTimeMillis() - gameStartTime, isShowTimer, hud.timeBuilder, false));
                    }
                    // Refresh the lap time of the racing game
                    if (hud.gameMode == 1) {
                        HandlerCallback modeControl = hud.modeControl;
                        if (modeControl != null) {
                            RacingGameController racing = (RacingGameController) modeControl;
                            // The lap time advances only while the racing controller's timing flag
                            // is set. With includeMillis it shows three digits, so 75,430 ms reads
                            // "01:15.430".
                            if (racing.timing) {
                                racing.lapTime = System.currentTimeMillis() - racing.lapStartTime;
                                racing.curLapText.setText("本圈成绩 " + racing.controlUi.formatTime(racing.lapTime, true, racing.lapBuilder, true));
                            }
                        }
                    }
                    // Re-arming from inside the handler keeps the clock refreshing every 22 ms
                    // until scheduleRefresh's guard stops it.
                    scheduleRefresh();
                    return;
                }
                case 22: {
                    // Start control again after the recovery delay
                    startControl();
                    // Second half of a recovery. isRecovery is already false, so this call builds
                    // the new session, and only after that is the spinner removed.
                    if (loading != null) {
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                        loading = null;
                    }
                    return;
                }
                default:
                    return;
            }
            finish();
        }
    };

    /**
     * Maps two stick axes in -1..1 onto levelC and levelD as 0..100 with 50 at rest. Example:
     * xAxis 1.0 gives 100, and yAxis -0.5 gives 25.
     */
    public static void applyDirectionInput(ControlUI controlUI, float xAxis, float yAxis) {
        UdpClient.VideoChannelState videoChannel = controlUI.mParam.videoChannel;
        videoChannel.levelC = controlUI.toPercent((int) (xAxis * 100.0F));
        videoChannel.levelD = controlUI.toPercent((int) (yAxis * 100.0F));
    }

    /**
     * Inflates a new settings popup each time, checks every radio group from the current fields,
     * and leaves the changes to the listeners. speedLevel 0 checks soft, 2 checks stable, and any
     * other value checks sport.
     */
    public static void showSettingPopup(ControlUI controlUI) {
        View popView = LayoutInflater.from(controlUI.getApplicationContext()).inflate(R.layout.popwindow_play_setting, null);
        controlUI.popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        controlUI.popupWindow.setTouchable(true);
        controlUI.popupWindow.setOutsideTouchable(true);
        controlUI.popupWindow.showAsDropDown(controlUI.btnSetting, 0, 0, Gravity.START);
        RadioGroup group = (RadioGroup) popView.findViewById(R.id.play_mode_radiogroup);
        int speedLevel = controlUI.mParam.speedLevel;
        int selectId = speedLevel == 0 ? R.id.play_mode_soft : speedLevel == 2 ? R.id.play_mode_stable : R.id.play_mode_sport;
        group.check(selectId);
        group.setOnCheckedChangeListener(new PlayModeListener(controlUI));

        LinearLayout operationLayout = (LinearLayout) popView.findViewById(R.id.play_operation_layout);
        // The operation choice is hidden in game mode 3, which always drives with both sticks.
        if (controlUI.gameMode == 3)
            operationLayout.setVisibility(View.GONE);

        group = (RadioGroup) popView.findViewById(R.id.play_operation_radiogroup);
        selectId = controlUI.mOperationMode == 1 ? R.id.play_operation_single : R.id.play_operation_both;
        group.check(selectId);
        group.setOnCheckedChangeListener(new OperationModeListener(controlUI));

        group = (RadioGroup) popView.findViewById(R.id.play_dynamic_radiogroup);
        selectId = controlUI.mDynamicSide == AppConstants.DYNAMIC_SIDE_LEFT ? R.id.play_dynamic_left : R.id.play_dynamic_right;
        group.check(selectId);
        group.setOnCheckedChangeListener(new DynamicModeListener(controlUI));

        group = (RadioGroup) popView.findViewById(R.id.play_audio_radiogroup);
        // When the server turns audio off, only the audio row is hidden. Its radio group is still
        // checked and still has a listener.
        if (!ServerConfig.audioEnabled) {
            ImageView audioDivider = (ImageView) popView.findViewById(R.id.play_audio_layout_divider);
            LinearLayout audioLayout = (LinearLayout) popView.findViewById(R.id.play_audio_layout);
            audioDivider.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
        }
        selectId = controlUI.mAudioState == AppConstants.AUDIO_OPEN ? R.id.play_audio_open : R.id.play_audio_close;
        group.check(selectId);
        group.setOnCheckedChangeListener(new AudioModeListener(controlUI));
    }

    /**
     * Writes the current choices to preferences. setSpeedLevel also stores "_b" plus the car
     * model. "_c" is skipped when AppConfig.mode is 3 because onCreate forces mode 2 there.
     */
    public static void saveSettings(ControlUI controlUI) {
        controlUI.setSpeedLevel(controlUI.mParam.speedLevel);
        if (AppConfig.mode != 3)
            AppUtils.putPref("_c", controlUI.mOperationMode);
        AppUtils.putPref("_d", controlUI.mDynamicSide);
        AppUtils.putPref("_h", controlUI.mAudioState);
        AppUtils.putPref("_k", controlUI.mResolvingPower);
        AppUtils.putPref("_l", controlUI.mTaskLevel);
    }

    /**
     * Uses the same per-car key that setSpeedLevel writes, and returns 0 when nothing was saved
     * for this car model.
     */
    public final int loadSpeedLevel() {
        return AppUtils.getPref("_b" + mCarModel, 0);
    }

    /**
     * Two-stick mode shows both sticks and swaps their purposes with the dynamic side, and the
     * bottom-bar HUD is visible only on the left layout. Single-stick mode shows only the stick on
     * the dynamic side and gives it purpose 1.
     */
    public final void updateJoystickVisibility() {
        JoystickView mainJoystick;
        if (mOperationMode == 2) {
            joyPurpose.setVisibility(View.VISIBLE);
            joyLevel.setVisibility(View.VISIBLE);
            if (mDynamicSide == AppConstants.DYNAMIC_SIDE_LEFT) {
                BottomBarView bottomBar = hudController.bottomBar;
                if (bottomBar != null)
                    bottomBar.setHudVisible(true);
                joyPurpose.setJoyPurpose(1);
                joyLevel.setJoyPurpose(2);
                return;
            }
            BottomBarView bottomBar = hudController.bottomBar;
            if (bottomBar != null)
                bottomBar.setHudVisible(false);
            joyPurpose.setJoyPurpose(2);
            mainJoystick = joyLevel;
        } else if (mDynamicSide == AppConstants.DYNAMIC_SIDE_LEFT) {
            joyLevel.setVisibility(View.INVISIBLE);
            joyPurpose.setVisibility(View.VISIBLE);
            mainJoystick = joyPurpose;
        } else {
            joyLevel.setVisibility(View.VISIBLE);
            joyPurpose.setVisibility(View.INVISIBLE);
            mainJoystick = joyLevel;
        }
        mainJoystick.setJoyPurpose(1);
    }

    /**
     * Without a stored general request it exits with -8996 instead of calling. Otherwise the
     * rescue request carries the original VIN and the channel, and its reply reaches
     * handleCallForHelpResponse through GameRequestListener.
     */
    public final void requestCallForHelp() {
        GeneralReqBean generalRequest = UserDao.getGeneralRequest();
        if (generalRequest == null) {
            postExit(-8996);
        } else {
            CallForHelpReqBean callForHelpReqBean = new CallForHelpReqBean(generalRequest);
            callForHelpReqBean.setVin(orginalVin);
            callForHelpReqBean.setChannelNo(getChannelNo());
            String requestContent = JsonUtils.toJson(callForHelpReqBean);
            HttpRequestFactory.create(2).request(ApiEndpoints.getBaseUrl() + "/racingCar/rescue", requestContent,
                    new GameRequestListener(ApiEndpoints.ApiMethod.Call_For_Help));
        }
    }

    public final void showCallForHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("车辆需要救援，呼叫管理员来处理，30s内只能呼叫一次。");
        builder.setPositiveButton("确定", (dialogInterface, i) -> callForHelp(ControlUI.this));
        builder.setNegativeButton("取消", (dialogInterface, i) -> callForHelpDialog.dismiss());
        callForHelpDialog = builder.show();
    }

    /**
     * Needs mEagleEye to be chosen first. Confirming runs startOverLook, and a session that is
     * already active only gets a toast.
     */
    public final void showPanoramaDialog() {
        if (mController.isActive()) {
            ToastUtils.showToast("当前正处于全景视角，点击屏幕可以切换视角！");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("点击确认打开全景视角，在全景视角中点击屏幕可返回车辆视角。");
        builder.setPositiveButton("确定", (dialogInterface, i) -> startOverLook());
        builder.setNegativeButton("取消", (dialogInterface, i) -> panoramicDialog.dismiss());
        panoramicDialog = builder.show();
    }

    public void startControl() {
        // Coming back from a pause, this first call only shows the spinner and clears the flag.
        // Message 22 calls again two seconds later to do the real start.
        if (isRecovery) {
            loading = new SpinnerLoadingDialog(this, "恢复中", 0);
            loading.show();
            mMainHandler.sendEmptyMessageDelayed(22, 2000L);
            isRecovery = false;
            return;
        }
        videoMode = VideoMode.Car_Video;
        // Any earlier session is marked stopped before being replaced, so that two sessions never
        // drive at once.
        if (mController != null) {
            mController.stopped = true;
            mController = null;
        }
        NetUtils.initCarModel(mCarModel);
        // A mock user sends a fixed id and token. A missing user bean sends empty strings.
        mParam.userId = isMockUser ? "1334234234" : mUserBean != null ? mUserBean.getUserID() : "";
        mParam.token = isMockUser ? "1334234234" : mUserBean != null ? mUserBean.getToken() : "";
        String channelNo = getChannelNo();
        // The channel is expected to look like "HC:12,HiPlay:34", which gives video pair 12 and
        // command pair 34. A value without a comma falls back to pair ids 0 and 0.
        if (!channelNo.contains(",")) {
            channelNo = "HC:0,HiPlay:0";
        }
        String videoPariIDStr = channelNo.split(",")[0];
        String cmdPariIDStr = channelNo.split(",")[1];

        videoPariIDStr = videoPariIDStr.split(":")[1];
        cmdPariIDStr = cmdPariIDStr.split(":")[1];
        String info = "  ----------startControl videoPariIDStr=" + videoPariIDStr + " cmdPariIDStr=" + cmdPariIDStr;
        ServerConfig.init();

        mParam.videoPairId = Integer.parseInt(videoPariIDStr);
        mParam.cmdPairId = Integer.parseInt(cmdPariIDStr);
        mParam.throttle = 0;
        mParam.cameraTurn = 0;
        mParam.gear = 0;
        mParam.carModel = mCarModel;
        mController = new StreamSession(mParam.userId, mParam.token, this, mParam.videoPairId, mParam.cmdPairId);
        Resolution resolution = mResolution;
        // The first start creates the Resolution and its UDP client thread. A restart with
        // non-zero pair ids only turns off the fast mode that the paused onExecExit turned on.
        if (resolution == null) {
            mResolution = new Resolution(mParam.videoPairId, mParam.cmdPairId);
            mResolution.client = new UdpClient(mResolution.videoPairId);
            mResolution.client.startThread();
        } else if (resolution.videoPairId != 0 && resolution.cmdPairId != 0) {
            UdpClient client = resolution.client;
            if (client != null) {
                client.fastMode = false;
            }
        }

        // The playback loop thread starts only when the session has a control channel.
        if (mController.control != null) {
            new Thread(new PlaybackLoop(mController)).start();
        }
    }

    /**
     * Returns to the car picture if the eagle eye view is showing, and drops any preview session.
     * Exceptions are printed and swallowed, so onPause always goes on to its exit step.
     */
    public void stopOverLook() {
        try {
            ServerConfig.init();
            if (mOverLookPlayView.getVisibility() == View.VISIBLE) {
                videoMode = VideoMode.Car_Video;
                mController.stopDecoding();
                mOverLookPlayView.setVisibility(View.GONE);
            }
            if (mTryLookController != null) {
                mTryLookController.stopped = true;
                mTryLookController = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the wait layout without starting a countdown poll. The play-again loop is started only
     * when the last game reached state 4, and its replies go to handleRestartResponse.
     */
    public void restartGame() {
        showWaitStart("正在布置游戏中，请稍等...", true);
        if (getCurrentStatus() == 4) {
            String channelId = getChannelNo();
            mAgainGameRequest = new AgainGameRequest(new GameRequestListener(ApiEndpoints.ApiMethod.Req_Game_Again), sceneId, channelId);
            LoopScheduler scheduler = new LoopScheduler(1000);
            scheduler.addRequest(mAgainGameRequest);
            scheduler.startLoop();
        }
    }

    /**
     * Handles the "play again" polls. A status with text keeps polling, except 5010, which exits
     * with the balance message. A status without text stops the loop. Codes that AppUtils.isLoginValid rejects stop
     * the loop and exit with -8996.
     */
    public final void handleRestartResponse(RequestResult requestResult) {
        int statusCode;
        if (AppUtils.isRequestOk(requestResult)) {
            BaseResBean response = JsonUtils.fromJson(requestResult.resultStr, BaseResBean.class);
            if (response != null) {
                statusCode = AppUtils.parseStatus(response.getStatus());
            } else {
                statusCode = -9998;
            }
        } else {
            statusCode = -9999;
        }
        if (AppUtils.isLoginValid(statusCode)) {
            if (!TextUtils.isEmpty(AppUtils.errorText(statusCode, ""))) {
                boolean haveNoMoney = statusCode == 5010;
                if (!haveNoMoney) {
                    mAgainGameRequest.nextRequestCall();
                    return;
                }
                postExit(5010);
            }
            mAgainGameRequest.stopLoopCall();
        } else {
            mAgainGameRequest.stopLoopCall();
            postExit(-8996);
        }
    }

    /**
     * Handles the game-record polls. The loop stops once AppUtils.errorText gives no text and data is present.
     * The state-4 check makes sure the result dialog is posted only once. In every other accepted
     * case it polls again.
     */
    public final void handleGameResultResponse(RequestResult requestResult) {
        GameResultResBean response;
        int statusCode;
        if (AppUtils.isRequestOk(requestResult)) {
            response = JsonUtils.fromJson(requestResult.resultStr, GameResultResBean.class);
            if (response != null) {
                statusCode = AppUtils.parseStatus(response.getStatus());
            } else {
                statusCode = -9998;
            }
        } else {
            statusCode = -9999;
            response = null;
        }
        if (AppUtils.isLoginValid(statusCode)) {
            String codeText = AppUtils.errorText(statusCode, "");
            // A result counts only when the status has no error text and the data is present.
            // Otherwise the loop polls again, as the javadoc above describes.
            GameResultBean gameResultBean = response.getData();
            if (TextUtils.isEmpty(codeText) && gameResultBean != null) {
                mGameRecordRequest.stopLoopCall();
                if (getCurrentStatus() != 4) {
                    setCurrentState(4);
                    Message message = new Message();
                    message.what = 15;
                    message.obj = gameResultBean;
                    mMainHandler.sendMessage(message);
                }
            } else {
                mGameRecordRequest.nextRequestCall();
            }
        } else {
            mGameRecordRequest.stopLoopCall();
            postExit(-8996);
        }
    }

    /**
     * The key "_b" + mCarModel is the same one loadSpeedLevel passes to AppUtils.getPref, so each car model has
     * its own level.
     */
    public final void setSpeedLevel(int level) {
        SteerHud hud = hudController;
        if (hud != null) {
            BottomBarView bottomBar = hud.bottomBar;
            if (bottomBar != null) {
                bottomBar.setSpeedLevel(level);
            }
        }
        mParam.speedLevel = level;
        updateSpeedScale();
        AppUtils.putPref("_b" + mCarModel, level);
    }

    /**
     * Hides every driving control and starts a view-only session, whose ShutdownTask ends it after
     * 60 s, in step with the 61-second display counted by message 8.
     */
    public void startTrySee(int channelNo) {
        String info = "  ----------startVideoLook videoPairID=" + channelNo;
        ServerConfig.init();
        videoMode = VideoMode.TrySee_Video;
        btnSetting.setVisibility(View.INVISIBLE);
        btnSpeed.setVisibility(View.INVISIBLE);
        btnCallForHelp.setVisibility(View.GONE);
        joyLevel.setVisibility(View.INVISIBLE);
        joyPurpose.setVisibility(View.INVISIBLE);
        ((JoystickView) findViewById(R.id.camJoystick)).setVisibility(View.GONE);
        Button mBtnOverLook = (Button) findViewById(R.id.BtnOverLook);
        mTryLookController = new Session(channelNo, this);
        Session session = mTryLookController;
        // the preview stops after one minute
        session.timer.schedule(new ShutdownTask(session), 60000L);
        new Thread(new SessionRunnable(session)).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature is accepted only before
        // content is added.
        setFullscreen(false, false);
        setContentView(R.layout.activity_render);

        Intent intent = getIntent();
        String info = "getUserData: intent=" + intent;

        // An intent not marked with IntentSource MainUI starts a real session. One from MainUI, or
        // a missing intent, runs as a mock user whose channel comes from MainUI.channelId.
        if (intent != null && (!intent.hasExtra("IntentSource")
                || !intent.getStringExtra("IntentSource").equalsIgnoreCase("MainUI"))) {
            isMockUser = false;
            // A preview needs only the channel, so no token, user id or car model is read.
            if (intent.hasExtra("TrySee") && intent.getStringExtra("TrySee").equalsIgnoreCase("TrySee")) {
                mTrySee = true;
                String resourcesID = intent.getStringExtra("ChannelNo");
                mUserBean = new ChannelLockBean();
                mUserBean.setChannelNo(resourcesID);
            } else {
                String userID = intent.getStringExtra("UserID");
                String channelID = intent.getStringExtra("ChannelNo");
                String token = intent.getStringExtra("Token");
                mCarModel = intent.getIntExtra("CarModel", 0);

                mUserBean = new ChannelLockBean();
                mUserBean.setChannelNo(channelID);
                mUserBean.setToken(token);
                mUserBean.setUserID(userID);

                info = "getUserData: channelID=" + channelID + ", mCarModel=" + mCarModel;
            }
            if (intent.hasExtra("GameSceneID")) {
                sceneId = intent.getStringExtra("GameSceneID");
            }
            // Without the extra, the level comes from GameDivisionHolder. Values of 0 or below are
            // raised to 1 further down.
            userDivisionLevel = intent.hasExtra("UserGameDivision") ? intent.getIntExtra("UserGameDivision", 3) : GameDivisionHolder.getDivisionId();
            if (intent.hasExtra("EagleEyesJson")) {
                eagleEyesJson = intent.getStringExtra("EagleEyesJson");
            }
            info = "getUserData: eagleEyesJson=" + eagleEyesJson;
            if (intent.hasExtra("CarVin")) {
                carVin = intent.getStringExtra("CarVin");
            }
            if (intent.hasExtra("OriginalVin")) {
                orginalVin = intent.getStringExtra("OriginalVin");
            }
            info = "getUserData: originalVin=" + orginalVin;
            if (intent.hasExtra("SceneSpeedLimit")) {
                sceneRestriction = intent.getIntExtra("SceneSpeedLimit", 1);
            }
            if (intent.hasExtra("SceneCarImgUrl")) {
                intent.getStringExtra("SceneCarImgUrl");
            }
            if (intent.hasExtra("GameMode")) {
                gameMode = intent.getIntExtra("GameMode", 0);
                isControllerTypePlay = gameMode == 2; // Whether it is competitive
                // StreamSession.mode is a static value, set to 1 for the tank mode and to its
                // default otherwise, before any session is created.
                StreamSession.mode = gameMode == 3 ? 1 : StreamSession.defaultMode;
                AppConfig.mode = gameMode;
            } else if (intent.hasExtra("ScenePlayType")) {
                isControllerTypePlay = intent.getBooleanExtra("ScenePlayType", true);
            }
            if (intent.hasExtra("LimitTime"))
                limitTime = intent.getIntExtra("LimitTime", 3);
            // Without the extra, eagleEyeBeans stays null. A JSON string that fails to parse gives
            // an empty list. Both hide the eagle eye button.
            if (!TextUtils.isEmpty(eagleEyesJson)) {
                EagleEyesIntent eyes = JsonUtils.fromJson(eagleEyesJson, new EagleEyesIntentToken(this).getType());
                eagleEyeBeans = eyes != null ? eyes.getEagleEyes() : new ArrayList<>();
            }
            if (intent.hasExtra("RacingType"))
                raceType = intent.getIntExtra("RacingType", 0);
            if (intent.hasExtra("RacingLaps"))
                raceCount = intent.getIntExtra("RacingLaps", 5);
            if (intent.hasExtra("RacingTimeout"))
                raceTime = intent.getIntExtra("RacingTimeout", 10);
        } else {
            isMockUser = true;
        }
        // From here on, background code that asks for the callback handler gets the main handler.
        callbackHandler = mMainHandler;

        ControlTopUIParams param = new ControlTopUIParams();
        param.gameMode = gameMode;
        param.racingLaps = raceCount;
        param.racingTimeout = raceTime;
        param.racingType = raceType;
        gameHud = new GameControlManager(this, param);
        // Show the car vin on the top bar
        HandlerCallback modeControl = gameHud.modeControl;
        if (modeControl != null && modeControl instanceof TankGameScreen) {
            ((TankGameScreen) modeControl).vinText.setText(carVin);
        } else {
            TextView vinText = gameHud.vinText;
            if (vinText != null) {
                vinText.setText(carVin);
            }
        }

        hudController = new SteerHud(this, gameMode);

        playSurface = (SurfaceView) findViewById(R.id.videoSuface);
        playSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Runs each time the video surface is created, including when the app returns from
                // the background, so control or the preview is (re)started from here.
                surfaceHolder = holder;
                surfaceHolder.setKeepScreenOn(true);
                videoSurface = surfaceHolder.getSurface();
                // A preview only plays the video, otherwise the car is controlled
                if (mTrySee) {
                    String chanelIDSTr = getChannelNo();
                    String info = "trySee pairID=" + chanelIDSTr;
                    // Only the video pair id is used. For example, "HC:12,HiPlay:34" plays pair
                    // 12.
                    String videoPariIDStr = chanelIDSTr.split(",")[0].split(":")[1];
                    info = "  ----------startTryLook videoPariIDStr=" + videoPariIDStr;
                    ServerConfig.init();
                    int pairID = Integer.parseInt(videoPariIDStr);
                    startTrySee(pairID);
                } else {
                    startControl();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases the Surface handed to the session so that it is not kept after the view
                // is gone.
                videoSurface.release();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
        mOverLookPlayView = (SurfaceView) findViewById(R.id.videoOverlook);
        mOverLookPlayView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                overlookSurface = holder.getSurface();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                overlookSurface.release();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
        // Tapping the eagle eye picture returns to the car view.
        mOverLookPlayView.setOnClickListener((v) -> stopOverLook());

        registerSensor();

        stateText = (TextView) findViewById(R.id.StateShow);
        txtSpeed = (TextView) findViewById(R.id.speed_value);

        stateText.setVisibility(View.VISIBLE);

        Typeface fontFace = Typeface.createFromAsset(getAssets(), "number3.TTF");
        txtSpeed.setTypeface(fontFace);
        txtSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0F);
        txtSpeed.setText("0");

        // The task runs every 20 ms from the start, on the Timer's own thread, until onDestroy
        // cancels it.
        ControlUpdateTask timerTask = new ControlUpdateTask(this);
        mTimer = new Timer();
        mTimer.schedule(timerTask, 0L, 20L);

        ((ThrottleBar) findViewById(R.id.ThrottleBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the bar position straight into the throttle. The bar is not hidden, while
                // the orientation bar below is.
                mParam.throttle = progress;
                String info = "-----------------progress=" + progress + " throttle=" + mParam.audioChannel.levelA + " gear=" + mParam.gear;
                ServerConfig.init();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        SeekBar orientBar = (OrientBar) findViewById(R.id.OrientBar);
        orientBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                UdpClient.AudioChannelState audioChannel = mParam.audioChannel;
                // Maps progress 0..100 to steering 65..115 around 90. For example, 0 gives 65, 50
                // gives 90 and 100 gives 115. levelC is mirrored only while no camera button is
                // held.
                audioChannel.levelB = (progress - 50) / 2 + 90;
                if (mParam.cameraTurn == 0) {
                    audioChannel.levelC = mirrorAngle(audioChannel.levelB);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        orientBar.setVisibility(View.GONE);

        joyPurpose = (JoystickView) findViewById(R.id.directionJoystick);
        joyLevel = (JoystickView) findViewById(R.id.throttleJoystick);

        btnSetting = (Button) findViewById(R.id.BtnSetting);
        btnSetting.setOnClickListener(new ButtonClickListener());
        btnCallForHelp = (Button) findViewById(R.id.BtnCallForHelp);
        if (!hasCallForHelp) {
            btnCallForHelp.setVisibility(View.GONE);
        }
        btnCallForHelp.setOnClickListener(new ButtonClickListener());
        btnSpeed = (Button) findViewById(R.id.BtnSpeed);
        btnSpeed.setOnClickListener(new ButtonClickListener());
        topButtonLayout = (LinearLayout) findViewById(R.id.play_top_btn_layout);
        ShapeableImageView imageView = (ShapeableImageView) findViewById(R.id.car_img);

        // Raised to 1 before use because the level also counts the speed entries offered.
        if (userDivisionLevel <= 0) {
            userDivisionLevel = 1;
        }
        if (sceneRestriction <= 0) {
            sceneRestriction = 1;
        }
        String info2 = "initSpeedInfos: userSpeedLevel=" + userDivisionLevel + ", sceneSpeedLimit=" + sceneRestriction;
        String vinForSpeed = orginalVin;
        String channelForSpeed = getChannelNo();
        float[] speedValues;
        // Car model 1 can use server speed tables. An entry named "all" is the fallback, and the
        // first entry matching the original VIN or the channel wins. Models 1 and 2 otherwise use
        // their fixed tables, and other models use the default table.
        switch (mCarModel) {
            case 1: {
                ArrayList<SpeedConfigBean> configBeans = ServerConfig.speedConfigBeans;
                if (configBeans == null || configBeans.size() == 0) {
                    speedValues = ServerConfig.speedParamsMtsT3;
                    break;
                }
                float[] allValues = null;
                float[] specialValues = null;
                for (SpeedConfigBean configBean : ServerConfig.speedConfigBeans) {
                    String vin = configBean.getChannelNo();
                    if (vin.equalsIgnoreCase("all")) {
                        allValues = configBean.getSpeedValues();
                        continue;
                    }
                    if (vinForSpeed.equalsIgnoreCase(vin) || channelForSpeed.equalsIgnoreCase(vin)) {
                        info2 = "getAllSpeedFor_MTS_T3: Special vin=" + vinForSpeed + ", channelNo=" + channelForSpeed;
                        specialValues = configBean.getSpeedValues();
                        break;
                    }
                }
                if (specialValues != null) {
                    speedValues = specialValues;
                } else if (allValues != null) {
                    speedValues = allValues;
                } else {
                    speedValues = ServerConfig.speedParamsMtsT3;
                }
                break;
            }
            case 2:
                speedValues = ServerConfig.speedParamsArrmaSenton;
                break;
            default:
                speedValues = ServerConfig.speedParams;
                break;
        }
        // Competitive play caps the levels at the scene limit. For example, five values with limit
        // 3 give three entries, while a limit of 0, of 5 or more gives all five. Mid-type racing
        // only raises the allowed level to the scene limit.
        int count = speedValues.length;
        if (isControllerTypePlay) {
            if (sceneRestriction > 0 && sceneRestriction < count) {
                userDivisionLevel = sceneRestriction;
            } else {
                userDivisionLevel = count;
            }
            count = userDivisionLevel;
        } else if (gameMode == 1 && NetUtils.isMidType(raceType)) {
            if (userDivisionLevel < sceneRestriction) {
                userDivisionLevel = sceneRestriction;
            }
        }
        for (int i = 0; i < count; i++) {
            SelectSpeedInfoBean bean = new SelectSpeedInfoBean();
            bean.setPosiName((i + 1) + "级");
            bean.setSelectPosition(i);
            bean.setSpeedScale(speedValues[i]);
            speedInfoBeans.add(bean);
        }
        // For small cars, the saved level is also clamped to the allowed level, although all
        // entries stay listed.
        if (NetUtils.isSmallType(mCarModel)) {
            count = userDivisionLevel < count ? userDivisionLevel : count;
        }

        // A saved level beyond the list is lowered to the last entry. For example, count 3 with a
        // saved 4 becomes 2. With no entries, any saved level becomes 0.
        int speedLevel = loadSpeedLevel();
        if (count > 0) {
            if (speedLevel > 0 && speedLevel + 1 > count) {
                setSpeedLevel(count - 1);
            }
        } else {
            if (speedLevel > 0)
                setSpeedLevel(0);
        }
        // Reads the level again because the clamp above may have stored a new one.
        mParam.speedLevel = loadSpeedLevel();
        SteerHud hud = hudController;
        if (hud != null) {
            BottomBarView bottomBar = hud.bottomBar;
            if (bottomBar != null) {
                bottomBar.setSpeedLevel(mParam.speedLevel);
            }
        }
        info2 = "initSPConfig: mParam.speedLevel=" + mParam.speedLevel;
        updateSpeedScale();

        // Game mode 3 always uses two sticks and ignores the saved operation mode.
        mOperationMode = AppConfig.mode == 3 ? 2 : AppUtils.getPref("_c", 2);
        mDynamicSide = AppUtils.getPref("_d", AppConstants.DYNAMIC_SIDE_LEFT);
        mAudioState = AppUtils.getPref("_h", AppConstants.AUDIO_OPEN);
        // The audio mode is on only when the value equals AppConstants.AUDIO_OPEN, which is
        // the same comparison the settings popup uses.
        gameHud.setSoundEnabled(mAudioState == AppConstants.AUDIO_OPEN);
        mResolvingPower = AppUtils.getPref("_k", 480);
        mTaskLevel = AppUtils.getPref("_l", 1);

        // Type 2 marks the camera stick. The two driving sticks get their own listeners, so each
        // stick's input takes a separate path.
        JoystickView camera = (JoystickView) findViewById(R.id.camJoystick);
        camera.setJoyType(2);
        camera.setOnMoveListener(new CameraJoystickListener(this));
        joyLevel.setOnMoveListener(new DirectJoystickListener(this));
        joyPurpose.setOnMoveListener(new SwappedJoystickListener(this));

        initTouchButtons();

        playTime = (TextView) findViewById(R.id.play_time_Tv);
        Typeface playTimeFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        playTime.setTypeface(playTimeFont);
        resetGameTimer();

        // The guide runs in every non-tank session. The "guide1" label matches the key read from
        // the NewbieGuide preferences below.
        if (!mTrySee) {
            if (gameMode != 3) {
                // First-run guide over the main controls
                Builder guideBuilder = new Builder(this);
                guideBuilder.setLabel("guide1");
                guideBuilder.addGuidePage(new GuidePage().addHighLight(joyPurpose).setLayoutRes(R.layout.activity_render_guide1));
                guideBuilder.addGuidePage(new GuidePage().addHighLight(joyLevel).setLayoutRes(R.layout.activity_render_guide2));
                guideBuilder.addGuidePage(new GuidePage().addHighLight(btnSetting).setLayoutRes(R.layout.activity_render_guide3));
                guideBuilder.addGuidePage(new GuidePage().addHighLight(btnSpeed).setLayoutRes(R.layout.activity_render_guide4));
                guideBuilder.addGuidePage(new GuidePage().addHighLight(overLookButton).setLayoutRes(R.layout.activity_render_guide5));
                guideBuilder.addGuidePage(new GuidePage().addHighLight(btnCallForHelp).setLayoutRes(R.layout.activity_render_guide6));
                guideBuilder.setOnGuideChangedListener(new OverlayChangeListener(this));
                guideBuilder.show();
            }

            int guideStatus = TheApp.appContext.getSharedPreferences("NewbieGuide", MODE_PRIVATE).getInt("guide1", 0);

            // In competitive play the wait layout and its countdown poll start only after the
            // guide has been seen. The guide listener handles the rest. Practice sessions get the
            // controls and the game clock at once.
            if (isControllerTypePlay) {
                if (guideStatus > 0) {
                    initWaitStartViews();
                }
            } else {
                setOperationMode(mOperationMode);
                setDynamicSide(mDynamicSide);
                scheduleRefresh();
                // Practice racing outside the mid types runs the idle countdown once per second.
                // releaseRequests stops it.
                if (gameMode == 1 && !NetUtils.isMidType(raceType)) {
                    idleTicker = new CountdownTicker(null, this);
                    LoopScheduler scheduler = new LoopScheduler(1000);
                    scheduler.addRequest(idleTicker);
                    scheduler.startLoop();
                }
            }
        } else {
            // A preview hides the status text and bottom bar and starts the one-second countdown
            // of message 8.
            stateText.setVisibility(View.GONE);
            hudController.setBottomLayoutVisible(false);
            if (!isExiting && !isDestroyed)
                mMainHandler.sendEmptyMessageDelayed(8, 1000L);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the 20 ms task first so that it no longer touches mParam while the views and
        // dialogs are being released.
        mTimer.cancel();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        StreamSession.started = false;
        ServerConfig.init();
        SteerHud hud = hudController;
        if (hud != null) {
            BottomBarView bottomBar = hud.bottomBar;
            if (bottomBar != null) {
                bottomBar.unregisterNetworkListener();
            }
        }
        if (callForHelpDialog != null) {
            if (callForHelpDialog.isShowing()) {
                callForHelpDialog.dismiss();
            }
            callForHelpDialog = null;
        }
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        if (mEagleEyeChildPop != null) {
            if (mEagleEyeChildPop.isShowing()) {
                mEagleEyeChildPop.dismiss();
            }
            mEagleEyeChildPop = null;
        }
        if (popupWindow_Play_Speed != null) {
            if (popupWindow_Play_Speed.isShowing()) {
                popupWindow_Play_Speed.dismiss();
            }
            popupWindow_Play_Speed = null;
        }
        if (panoramicDialog != null) {
            if (panoramicDialog.isShowing()) {
                panoramicDialog.dismiss();
            }
            panoramicDialog = null;
        }
        if (gameResultDialog != null) {
            gameResultDialog.cleanup();
            gameResultDialog = null;
        }
        if (idleWarningDialog != null) {
            Dialog dialog = idleWarningDialog.dialog;
            if (dialog != null && dialog.isShowing()) {
                idleWarningDialog.dismiss();
            }
            idleWarningDialog = null;
        }
        if (warningDialog != null) {
            if (warningDialog.isShowing()) {
                warningDialog.dismiss();
            }
            warningDialog = null;
        }
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            loading = null;
        }

        // Setting isDestroyed and removing pending 8 and 21 messages together stops both
        // self-rescheduling loops for good.
        isDestroyed = true;
        if (mMainHandler != null) {
            mMainHandler.removeMessages(8);
            mMainHandler.removeMessages(21);
        }

        releaseRequests();
        super.onDestroy();
    }

    /**
     * In racing mode, back goes straight to the racing controller's requestExit without asking.
     * Every other mode asks for confirmation first, and in mode 3 it warns that rewards are lost.
     */
    public final void handleBackExit() {
        GameControlManager hud = gameHud;
        int hudMode = hud.gameMode;
        if (hudMode == 1) {
            HandlerCallback modeControl = hud.modeControl;
            if (modeControl != null && modeControl instanceof RacingGameController) {
                modeControl.requestExit();
            }
        } else {
            String msgExit = hudMode == 3
                    ? "由于战斗尚未结束，此时退出将无法获取游戏金币奖励！" + "确定退出游戏？"
                    : "确定退出游戏？";
            AlertDialog.Builder builder = new AlertDialog.Builder(hud.controlUi);
            builder.setTitle("提示");
            builder.setMessage(msgExit);
            builder.setPositiveButton("确定", new ExitDialogClick(hud));
            builder.setNegativeButton("取消", new DismissDialogClick(hud));
            hud.dialog = builder.show();
        }
    }

    /**
     * Never null: a real session without a user bean yields an empty string.
     */
    public final String getChannelNo() {
        if (!isMockUser) {
            return mUserBean != null ? mUserBean.getChannelNo() : "";
        }
        return MainUI.channelId;
    }

    /**
     * Maps the stick speed to levelA with damping near full deflection. For example, speed 0.9
     * gives 0.9×100×0.82 = 73, and toPercent(73) = 86. The angle is mapped straight, so angle -0.5
     * gives levelB 25.
     */
    public static void applyThrottleInput(ControlUI controlUI, float speed, float angle, boolean touching) {
        UdpClient.VideoChannelState videoChannel = controlUI.mParam.videoChannel;
        double abs = Math.abs(speed);
        // damp the speed near full stick deflection
        videoChannel.levelA = controlUI.toPercent((int) (speed * 100.0F
                * (abs >= 0.95 ? 0.81F : abs >= 0.9 ? 0.82F : abs >= 0.85 ? 0.83F : abs >= 0.8 ? 0.84F : 1.0F)));
        // The stick angle, not the speed, goes to updateThrottleState as the throttle, with a
        // maximum speed level of 1.
        int ratio = (int) (100.0F * angle);
        videoChannel.levelB = controlUI.toPercent(ratio);
        HandlerCallback modeControl = controlUI.gameHud.modeControl;
        if (modeControl != null) {
            modeControl.onStickMoved(speed, angle, touching);
        }
        controlUI.updateThrottleState(ratio, angle, 1);
    }

    /**
     * Drives the wait-to-start flow from the countdown poll. Each flag changes mState once and
     * posts one UI message. Flags 3 and 4 keep the poll running, and flag 4 also starts the game
     * record poll.
     */
    public final void handleCountdownResponse(RequestResult requestResult) {
        GameCountdownResBean response;
        int statusCode;
        if (AppUtils.isRequestOk(requestResult)) {
            response = JsonUtils.fromJson(requestResult.resultStr, GameCountdownResBean.class);
            if (response != null) {
                statusCode = AppUtils.parseStatus(response.getStatus());
            } else {
                statusCode = -9998;
            }
        } else {
            statusCode = -9999;
            response = null;
        }
        if (AppUtils.isLoginValid(statusCode)) {
            if (TextUtils.isEmpty(AppUtils.errorText(statusCode, ""))) {
                int gameFlag = response.getGameFlag();
                // Flag 0 means the game is being arranged, and flag 1 means waiting for other
                // players. Each posts its hint once, on the first change of state.
                if (gameFlag == 0) {
                    if (getCurrentStatus() != -1) {
                        setCurrentState(-1);
                        mMainHandler.sendEmptyMessage(10);
                    }
                } else if (gameFlag == 1) {
                    if (getCurrentStatus() != 1) {
                        setCurrentState(1);
                        mMainHandler.sendEmptyMessage(11);
                    }
                } else if (gameFlag == 2) {
                    // The countdown value and the game id are refreshed on every flag-2 reply, but
                    // message 12 is sent only on the first one.
                    countdownSeconds = response.getRemainTime();
                    mRecordId = response.getGameId();
                    int countdownSecond = countdownSeconds;
                    if (getCurrentStatus() != 2) {
                        setCurrentState(2);
                        Message message = new Message();
                        message.what = 12;
                        message.obj = countdownSecond;
                        mMainHandler.sendMessage(message);
                    }
                } else {
                    // Flag 3 means the game is running. The poll continues, and message 14 shows
                    // the controls only on the first flag-3 reply.
                    if (gameFlag == 3) {
                        mRecordId = response.getGameId();
                        mCountdownRequest.nextRequestCall();
                        if (getCurrentStatus() == 3) {
                            return;
                        }
                        setCurrentState(3);
                        mMainHandler.sendEmptyMessage(14);
                        return;
                    }
                    // State 4 is set only when the record arrives. Until then, every flag-4 reply
                    // starts a new record poll for the current game id.
                    if (gameFlag == 4 && getCurrentStatus() != 4) {
                        // Game over: poll for the game record
                        mCountdownRequest.nextRequestCall();
                        mRecordId = response.getGameId();
                        mGameRecordRequest = new GameRecordRequest(new GameRequestListener(ApiEndpoints.ApiMethod.Get_Game_RecordDetail), sceneId, mRecordId);
                        LoopScheduler scheduler = new LoopScheduler(1000);
                        scheduler.addRequest(mGameRecordRequest);
                        scheduler.startLoop();
                        return;
                    }
                }
            }
            // Any other flag, or a status text from AppUtils.errorText, keeps polling.
            mCountdownRequest.nextRequestCall();
        } else {
            // Codes that AppUtils.isLoginValid rejects end polling and exit with -8996.
            mCountdownRequest.stopLoopCall();
            postExit(-8996);
        }
    }

    public static void showWaitingHint(ControlUI controlUI) {
        controlUI.showWaitStart("正在布置游戏中，请稍等...", true);
    }

    /**
     * Null-safe because the wait views exist only after initWaitStartViews has run.
     */
    public static void setHintText(ControlUI controlUI, String hint) {
        TextView hintText = controlUI.waitHintText;
        if (hintText != null) {
            hintText.setText(hint);
        }
    }

    /**
     * mode equal to AppConstants.AUDIO_OPEN turns audio on. Any other value is stored as 1,
     * which is off. The controller's audio follows the inverse of AppConfig.filterEnabled.
     */
    public static void applyAudioMode(ControlUI controlUI, int mode) {
        int audioOpen = AppConstants.AUDIO_OPEN;
        if (mode == audioOpen) {
            controlUI.mAudioState = audioOpen;
            boolean filtered = AppConfig.filterEnabled(true);
            // In both branches the session audio is set to the inverse of the filter result, and
            // the HUD sound follows the chosen mode.
            controlUI.mController.setAudioEnabled(!filtered);
            controlUI.gameHud.setSoundEnabled(true);
        } else {
            controlUI.mAudioState = 1;
            boolean filtered = AppConfig.filterEnabled(false);
            controlUI.mController.setAudioEnabled(!filtered);
            controlUI.gameHud.setSoundEnabled(false);
        }
    }

    /**
     * Shows a reason, stops the sessions and either exits or prepares a resume. -8998 stays silent
     * unless msgText is given. -8997 (backgrounded) gets a message but no toast. Codes without a
     * fixed message use AppUtils.errorText(retCode, "").
     */
    public final void onExecExit(int retCode, String msgText) {
        if (TextUtils.isEmpty(msgText)) {
            if (retCode != -8998) {
                if (retCode == 5010) {
                    msgText = "您的余额不足，继续体验请进行充值！";
                } else if (retCode == -9995) {
                    msgText = "当前设备已离线，请尝试重新进入！";
                } else if (retCode == -8997) {
                    msgText = "切换到后台！";
                } else if (retCode == -8996) {
                    msgText = "请求暂时无法处理，请尝试重新进入！";
                } else if (retCode == 4) {
                    msgText = "由于您的危险驾驶，驾驶权限将被系统临时锁定，请稍后再驾驶！";
                } else {
                    msgText = AppUtils.errorText(retCode, "");
                }
                if (!TextUtils.isEmpty(msgText) && retCode != -8997) {
                    ToastUtils.showToast(msgText);
                }
            }
        } else {
            ToastUtils.showToast(msgText);
        }
        // -8997 (sent to background) only pauses the session, except during a preview
        boolean exitApp = retCode != -8997;
        if (videoMode == VideoMode.TrySee_Video) {
            exitApp = true;
        }
        // When neither session exists, nothing is stopped and no exit is scheduled, so only the
        // message above is shown.
        if (mController != null || mTryLookController != null) {
            lastExitCode = retCode;
            if (mController != null) {
                mController.stopped = true;
                mController = null;
            }
            if (mTryLookController != null) {
                mTryLookController.stopped = true;
                mTryLookController = null;
            }
            String info = "----------onExecExit exit retCode=" + retCode;
            ServerConfig.init();
            // Full exit order: stop the UDP client, at 1 s detach the video views (message 6), at
            // 2 s finish (message 2), and at 3 s System.exit if it is still running. All polls
            // stop now.
            if (exitApp) {
                StreamSession.started = false;
                Resolution resolution = mResolution;
                if (resolution != null) {
                    UdpClient client = resolution.client;
                    if (client != null) {
                        client.stopped = true;
                        resolution.client = null;
                    }
                    mResolution = null;
                }
                mMainHandler.sendEmptyMessageDelayed(6, 1000L);
                exitTimer = new Timer();
                TimerTask exitTask = new TimerTask() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                };
                exitTimer.schedule(exitTask, 3000L);
                releaseRequests();
            } else {
                // The pause keeps Resolution and its client, with fast mode on. The next
                // surfaceCreated calls startControl, which turns fast mode off again.
                isRecovery = true;
                Resolution resolution = mResolution;
                if (resolution.videoPairId != 0 && resolution.cmdPairId != 0) {
                    UdpClient client = resolution.client;
                    if (client != null) {
                        client.fastMode = true;
                    }
                }
            }
        }
    }

    /**
     * Values within 0.05 of zero count as zero. Forward throttle is scaled by the speed level, and
     * reverse by 0.3, except for car model 2, which uses the speed-level scale both ways.
     */
    public final void handleAxisInput(float xAxis, float yAxis) {
        if (Math.abs(xAxis) < 0.05) {
            xAxis = 0.0F;
        }
        if (Math.abs(yAxis) < 0.05) {
            yAxis = 0.0F;
        }
        if (mGear != 1) {
            // no throttle against the selected gear
            if (mParam.gear == 1 && yAxis < 0.0F) {
                mParam.throttle = 0;
                return;
            }
            if (mParam.gear == 2 && yAxis > 0.0F) {
                mParam.throttle = 0;
                return;
            }
        }
        // For example, yAxis 0.5 with speedScale 0.6 gives throttle 30, and yAxis -0.5 on a car
        // other than model 2 gives -0.5×100×0.3 = -15.
        float scale = mParam.speedScale;
        float lowSpeedMax = 0.3F;
        if (mCarModel == 2) {
            lowSpeedMax = scale;
        }
        if (yAxis > 0.0F) {
            mParam.throttle = (int) (yAxis * 100.0F * scale);
        } else {
            mParam.throttle = (int) (yAxis * 100.0F * lowSpeedMax);
        }
        // With gear handling enabled, the direction comes from the gear, so the throttle is always
        // positive and scaled by the speed level.
        if (mGear != 1) {
            mParam.throttle = (int) (yAxis * 100.0F * scale);
            mParam.throttle = Math.abs(mParam.throttle);
        }
        String info = "-----------------pY=" + yAxis + " mOrgThrottle=" + mParam.throttle + " throttle=" + mParam.audioChannel.levelA
                + " lowSpeedScale=" + ServerConfig.lowSpeedMax + " speedLevel=" + mParam.speedLevel;
        // Only single-stick mode steers from this axis. x = 1 gives levelB 100/3 + 90 = 123, and
        // mirrored levelC 57. Two-stick mode steers from updateDirectionState.
        if (mOperationMode == 1 && mSensorReg == 1) {
            if (hudController != null) {
                hudController.updateSteerAngle(xAxis);
            }
            int angle = (int) (xAxis * 100.0F);
            UdpClient.AudioChannelState audioChannel = mParam.audioChannel;
            audioChannel.levelB = angle / 3 + 90;
            if (mParam.cameraTurn == 0) {
                audioChannel.levelC = mirrorAngle(audioChannel.levelB);
            }
        }
        updateThrottleState(mParam.throttle, yAxis, mParam.speedLevel);
    }

    /**
     * Hiding keeps the sticks INVISIBLE, so they still hold their layout space. Showing also
     * re-checks whether the eagle eye button may appear.
     */
    public final void setControlsVisible(boolean flag) {
        if (!flag) {
            joyPurpose.setVisibility(View.INVISIBLE);
            joyLevel.setVisibility(View.INVISIBLE);
            topButtonLayout.setVisibility(View.INVISIBLE);
            stateText.setVisibility(View.GONE);
            hudController.setBottomLayoutVisible(false);
        } else {
            joyPurpose.setVisibility(View.VISIBLE);
            joyLevel.setVisibility(View.VISIBLE);
            topButtonLayout.setVisibility(View.VISIBLE);
            showOverLookBtn(true);
            stateText.setVisibility(View.VISIBLE);
            hudController.setBottomLayoutVisible(true);
        }
    }

    /**
     * A response with no AppUtils.errorText text counts as success (arg1 1). Otherwise arg1 is 0. Codes that AppUtils.isLoginValid
     * rejects post nothing, so no toast is shown.
     */
    public final void handleCallForHelpResponse(RequestResult requestResult) {
        int statusCode;
        if (AppUtils.isRequestOk(requestResult)) {
            BaseResBean response = JsonUtils.fromJson(requestResult.resultStr, BaseResBean.class);
            if (response != null) {
                statusCode = AppUtils.parseStatus(response.getStatus());
            } else {
                statusCode = -9998;
            }
        } else {
            statusCode = -9999;
        }
        if (AppUtils.isLoginValid(statusCode)) {
            String codeText = AppUtils.errorText(statusCode, "");
            Message message = new Message();
            message.what = 18;
            message.arg1 = TextUtils.isEmpty(codeText) ? 1 : 0;
            mMainHandler.sendMessage(message);
        }
    }

    /**
     * isUseEmui false also hides the status bar. isShowNav false hides the navigation bar. The
     * sticky immersive flag brings the bars back only briefly after a swipe.
     */
    public void setFullscreen(boolean isUseEmui, boolean isShowNav) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!isUseEmui) {
            flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!isShowNav) flag = flag | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // The navigation bar is hidden.
        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public final void showOverLookBtn(boolean isShow) {
        String info = "showOverLookBtn: isSHow=" + isShow + ", size=" + (eagleEyeBeans == null ? 0 : eagleEyeBeans.size());
        // The button shows only when the caller asks for it, the server allows the overlook view,
        // and the venue lists at least one eagle eye camera.
        overLookButton.setVisibility(isShow && ServerConfig.overLookEnabled && eagleEyeBeans != null && eagleEyeBeans.size() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets the clock and hides the driving controls. Only setCountdown false starts a new
     * countdown poll, and true merely shows the layout while an existing poll continues.
     */
    public final void showWaitStart(String hint, boolean setCountdown) {
        waitStartLayout.setVisibility(View.VISIBLE);
        if (waitHintText != null)
            waitHintText.setText(hint);
        waitCountdownText.setVisibility(View.GONE);
        waitGoText.setVisibility(View.GONE);
        resetGameTimer();
        setControlsVisible(false);
        if (!setCountdown) {
            mCountdownRequest = new CountdownRequest(new GameRequestListener(ApiEndpoints.ApiMethod.Get_Game_Countdown), sceneId);
            LoopScheduler scheduler = new LoopScheduler(1000);
            scheduler.addRequest(mCountdownRequest);
            scheduler.startLoop();
        }
    }

    /**
     * Static entry points that GameRequestListener and the dialog buttons call to reach the
     * instance handlers.
     */
    public static void onCountdownResult(ControlUI controlUI, RequestResult requestResult) {
        controlUI.handleCountdownResponse(requestResult);
    }

    public static void onGameRecordResult(ControlUI controlUI, RequestResult requestResult) {
        controlUI.handleGameResultResponse(requestResult);
    }

    public static void exitGame(ControlUI controlUI) {
        controlUI.handleBackExit();
    }

    public static void onRestartResult(ControlUI controlUI, RequestResult requestResult) {
        controlUI.handleRestartResponse(requestResult);
    }

    public static void callForHelp(ControlUI controlUI) {
        controlUI.requestCallForHelp();
    }

    public static void onCallForHelpResult(ControlUI controlUI, RequestResult requestResult) {
        controlUI.handleCallForHelpResponse(requestResult);
    }

    public String getGameSceneId() {
        return sceneId;
    }

    public Surface getOverLookSurface() {
        return overlookSurface;
    }

    /**
     * Null until the car video surface has been created, and released when it is destroyed.
     */
    public Surface getVideoSurface() {
        return videoSurface;
    }

    /**
     * A preview starts at 61 s so that message 8's first tick shows a full minute. Other games
     * restart the elapsed clock.
     */
    public void resetGameTimer() {
        if (mTrySee) {
            remainingSecond = 61L;
        } else {
            gameStartTime = System.currentTimeMillis();
        }
        gameResultShown = false;
        playTime.setText("00:00:00");
    }

    /**
     * With the initial mSensorReg of 1 it returns at once. Otherwise it listens to the orientation
     * sensor at normal rate, and onDestroy unregisters it.
     */
    public void registerSensor() {
        if (mSensorReg == 1) return;
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager == null) {
            Log.d("", "deveice not support SensorManager");
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Must run before showWaitStart, the countdown messages or setHintText can change these views.
     * It then starts the countdown poll.
     */
    public final void initWaitStartViews() {
        waitStartLayout = (LinearLayout) findViewById(R.id.wait_start_layout);
        waitHintText = (TextView) findViewById(R.id.wait_game_start_hint);
        waitCountdownText = (TextView) findViewById(R.id.wait_game_start_countdown);
        waitGoText = (TextView) findViewById(R.id.wait_game_start_go);
        ((Button) findViewById(R.id.wait_game_start_quit)).setOnClickListener(new ButtonClickListener());
        showWaitStart("正在等待其他玩家进入，请稍等...", false);
    }

    // Cancel control dialog
    public void onDialogCancel() {
        if (idleWarningDialog != null) {
            idleWarningDialog.dismiss();
        }
        postExit(-8998);
    }

    public void initTouchButtons() {
        ((Button) findViewById(R.id.BtnCamLeft)).setOnTouchListener(new View.OnTouchListener() {   // left view
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a camera button is held, levelC is pinned (180 left, 0 right, 270 back)
                // and cameraTurn is non-zero, so the steering handlers stop overwriting it.
                // Release restores the mirrored steering angle.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mParam.cameraTurn = 1;
                        mParam.audioChannel.levelC = 180;
                        break;
                    case MotionEvent.ACTION_UP:
                        mParam.cameraTurn = 0;
                        UdpClient.AudioChannelState audioChannel = mParam.audioChannel;
                        audioChannel.levelC = mirrorAngle(audioChannel.levelB);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        ((Button) findViewById(R.id.BtnCamRight)).setOnTouchListener(new View.OnTouchListener() {   // right view
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mParam.cameraTurn = 2;
                        mParam.audioChannel.levelC = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        mParam.cameraTurn = 0;
                        UdpClient.AudioChannelState audioChannel = mParam.audioChannel;
                        audioChannel.levelC = mirrorAngle(audioChannel.levelB);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        Button btnCamBack = (Button) findViewById(R.id.BtnCamBack);
        if (mCameraMode == 2) btnCamBack.setVisibility(View.GONE);
        btnCamBack.setOnTouchListener(new View.OnTouchListener() {   // back view
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mParam.cameraTurn = 3;
                        mParam.audioChannel.levelC = 270;
                        break;
                    case MotionEvent.ACTION_UP:
                        mParam.cameraTurn = 0;
                        UdpClient.AudioChannelState audioChannel = mParam.audioChannel;
                        audioChannel.levelC = mirrorAngle(audioChannel.levelB);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        final Button btnGear = (Button) findViewById(R.id.BtnGear);
        btnGear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP: {
                        // Shifting from N to D stores the current heading as the sensor reference.
                        // After that, D and R alternate and the gear never returns to N.
                        if (mParam.gear == 0) { //N -> D
                            mParam.gear = 1;
                            prevDegress = curDegress;
                            btnGear.setText("D");
                            btnGear.setTextColor(getResources().getColor(R.color.state_idle));
                        } else if (mParam.gear == 1) { //D -> R
                            mParam.gear = 2;
                            btnGear.setText("R");
                            btnGear.setTextColor(getResources().getColor(R.color.state_taken));
                        } else if (mParam.gear == 2) { //R -> D
                            mParam.gear = 1;
                            btnGear.setText("D");
                            btnGear.setTextColor(getResources().getColor(R.color.state_idle));
                        }
                        String info = "  ----------gear onTouch ACTION_UP mParam.gear=" + mParam.gear;
                        ServerConfig.init();
                        if (mParam.cameraTurn == 0) {
                            UdpClient.AudioChannelState audioChannel = mParam.audioChannel;
                            audioChannel.levelC = mirrorAngle(audioChannel.levelB);
                        }
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }
        });
        // Hidden with the default mGear of 1, so N/D/R switching is reachable only with other gear
        // settings.
        if (mGear == 1) btnGear.setVisibility(View.GONE);

        btnExit = (Button) findViewById(R.id.BtnCtrlExit);
        btnExit.setOnClickListener(new ButtonClickListener());
        overLookButton = (Button) findViewById(R.id.BtnOverLook);
        overLookButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP: {
                        // With no eagle eye the button only explains. One camera goes straight to
                        // the confirm dialog. Several cameras open a picker, whose items set
                        // mEagleEye before that dialog. With no car session (a preview, or a
                        // pause until startControl runs again) there is nothing to switch from.
                        if (mController == null) {
                            break;
                        }
                        if (mController.isActive()) {
                            ToastUtils.showToast("当前正处于全景视角，点击屏幕可以切换视角！");
                        } else if (eagleEyeBeans == null || eagleEyeBeans.size() == 0) {
                            mEagleEye = null;
                            ToastUtils.showToast("抱歉本场地暂未布置鹰眼摄像头！");
                        } else if (eagleEyeBeans.size() == 1) {
                            mEagleEye = eagleEyeBeans.get(0);
                            showPanoramaDialog();
                        } else {
                            // Let the user pick one of several eagle eye cameras
                            View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popwindow_play_eagle_eye, null);
                            mEagleEyeChildPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            mEagleEyeChildPop.setTouchable(true);
                            mEagleEyeChildPop.setOutsideTouchable(true);
                            mEagleEyeChildPop.showAsDropDown(overLookButton, 0, 0, Gravity.START);
                            ListView listView = (ListView) popView.findViewById(R.id.play_eagle_eye_list);
                            listView.setAdapter(new EagleEyeAdapter());
                        }
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }
        });
        showOverLookBtn(true);
    }

    /**
     * Falls back to 0.4 when the level has no entry. For example, level 2 with three entries uses
     * the third entry's scale.
     */
    public final void updateSpeedScale() {
        mParam.speedScale = 0.4F;
        if (speedInfoBeans.size() > mParam.speedLevel) {
            mParam.speedScale = speedInfoBeans.get(mParam.speedLevel).getSpeedScale();
        }
        String info = "setUserSpeedScale: speedScale=" + mParam.speedScale;
    }

    public void startOverLook() {
        String info = "  ----------startOverLook0 mController.isOverLooking()=" + mController.isActive();
        ServerConfig.init();
        if (mController.isActive()) {
            return;
        }
        // The view is made visible now. Its surfaceCreated callback sets overlookSurface, and
        // message 4, a second later, starts decoding the chosen camera.
        videoMode = VideoMode.OverLook_Video;
        mOverLookPlayView.setVisibility(View.VISIBLE);
        mMainHandler.sendEmptyMessage(3);
        mMainHandler.sendEmptyMessageDelayed(4, 1000L);
        mMainHandler.sendEmptyMessageDelayed(5, 3000L);
    }

    public void markGameResultShown() {
        gameResultShown = true;
    }

    /**
     * Posts the next game-clock tick 22 ms ahead unless the game has ended, is exiting or is
     * destroyed. formatTime's 22 ms step assumes this rate.
     */
    public void scheduleRefresh() {
        if (!isExiting && !isDestroyed && !gameResultShown) {
            mMainHandler.sendEmptyMessageDelayed(21, 22L);
        }
    }

    /**
     * Returns the signed shortest turn from a1 to a2 minus a 5 degree dead band. For example, 350
     * to 10 gives 15, and 10 to 350 gives -15. A turn under 5 gives 0, and at exactly 180 the
     * negative result wins.
     */
    public int calcAngleDelta(int a1, int a2) {
        int delta = Math.abs(a2 - a1);
        int offset = 360 - Math.abs(a1 - a2);
        if (delta >= offset) {
            delta = offset;
        }
        int result = 0;
        if (delta < 5) {
            return 0;
        }
        int forward = a1 + delta;
        if (forward != a2) {
            forward -= 360;
            if (forward == a2) {
                result = delta - 5;
            }
        } else {
            result = delta - 5;
        }
        int backward = a1 - delta;
        if (backward != a2) {
            backward += 360;
            if (backward != a2) {
                return result;
            }
        }
        result = (delta - 5) * -1;
        return result;
    }

    /**
     * With showSeconds true it takes milliseconds. 75,430 gives "01:15.43", or "01:15.430" with
     * includeMillis. With showSeconds false it takes seconds, so 60 gives "00:01:00". Every call
     * also advances the rescue cooldown, because each caller shares callForHelpTime.
     */
    public String formatTime(long playedTime, boolean showSeconds, StringBuilder reusable, boolean includeMillis) {
        reusable.delete(0, reusable.length());
        long time = showSeconds ? playedTime / 1000L : playedTime;
        if (!showSeconds) {
            if (callForHelpTime < 30) {
                callForHelpTime++;
            }
            reusable.append(decimalFormat.format(time / 3600L));
            reusable.append(":");
            reusable.append(decimalFormat.format(time % 3600L / 60L));
        } else {
            // called every 22 ms while the game time is refreshed
            tickInterval += 22;
            if (tickInterval >= 1000) {
                if (callForHelpTime < 30) {
                    callForHelpTime++;
                }
                tickInterval = 0;
            }
            int minutes = (int) (time / 60L);
            if (minutes > 9) {
                reusable.append(minutes);
            } else {
                reusable.append("0");
                reusable.append("" + minutes);
            }
        }
        reusable.append(":");
        reusable.append(decimalFormat.format(time % 60L));
        if (showSeconds) {
            reusable.append(".");
            reusable.append(includeMillis ? decimalFormat2.format(playedTime % 1000L) : decimalFormat.format(playedTime % 1000L / 10L));
        }
        return reusable.toString();
    }

    /**
     * Two-stick steering from the second axis, reduced to 70 percent. Full right deflection gives
     * 70/3 + 90 = 113. The HUD wheel follows the stick in every mode.
     */
    public final void updateDirectionState(float xAxis, float yAxis) {
        if (Math.abs(xAxis) < 0.05) {
            xAxis = 0.0F;
        }
        double absY = Math.abs(yAxis);
        int yState = absY < 0.05 ? -1 : absY == 0.05 ? 0 : 1;
        if (hudController != null)
            hudController.updateSteerAngle(xAxis);
        if (mOperationMode == 2 && mSensorReg == 1) {
            UdpClient.AudioChannelState audioChannel = mParam.audioChannel;
            audioChannel.levelB = (int) (xAxis * 0.7F * 100.0F) / 3 + 90;
            if (mParam.cameraTurn == 0) {
                audioChannel.levelC = mirrorAngle(audioChannel.levelB);
            }
        }
    }

    /**
     * The sign of the throttle decides whether computeSpeed gets the forward or the reverse flag.
     * The result is shown as the speed readout.
     */
    public final void updateThrottleState(int throttle, float yAxis, int maxSpeedLevel) {
        float prt = throttle / 100.0F;
        int value;
        if (throttle >= 0) {
            value = NetUtils.computeSpeed(mCarModel, true, prt, maxSpeedLevel, yAxis);
        } else {
            value = NetUtils.computeSpeed(mCarModel, false, prt, maxSpeedLevel, yAxis);
        }
        txtSpeed.setText(value + "");
    }

    /**
     * Safe to call from any thread because the exit itself runs in message 1 on the main thread.
     */
    public void postExit(int exitCode) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = exitCode;
        mMainHandler.sendMessage(message);
    }

    /**
     * Clamps a signed yaw to steering 60..120 around 90. For example, 15 gives 105, and -50 gives
     * 60.
     */
    public int clampAngle(int degree) {
        int offset = degree;
        if (offset < -90) offset = -90;
        if (offset > 90) offset = 90;
        offset += 90;
        if (offset > 120) return 120;
        if (offset < 60) return 60;
        return offset;
    }

    /**
     * Turns the steering angle into the camera angle. For example, 105 gives 75.
     */
    public int mirrorAngle(int degree) {
        return 180 - degree;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        float dX = event.getAxisValue(MotionEvent.AXIS_X);
        float dY = event.getAxisValue(MotionEvent.AXIS_Y) * -1.0F;
        handleAxisInput(dX, Math.abs(dY) < 0.05 ? 0.0F : dY);
        float rX = event.getAxisValue(MotionEvent.AXIS_Z);
        updateDirectionState(Math.abs(rX) < 0.05 ? 0.0F : rX, event.getAxisValue(MotionEvent.AXIS_RZ));
        return true;
    }

    /**
     * Maps -100..100 to 0..100 with 50 at rest, without clamping. For example, -50 gives 25, and
     * 120 gives 110.
     */
    public int toPercent(int cm) {
        if (cm > 0 || cm < 0) {
            return (int) (cm * 50.0F / 100.0F + 50.0F);
        }
        return 50;
    }

    /**
     * postCountdownWarning updates an open idle warning through message 17. postWarning opens one
     * through message 16.
     */
    public void postCountdownWarning(int warnTime) {
        Message message = new Message();
        message.what = 17;
        message.arg1 = warnTime;
        mMainHandler.sendMessage(message);
    }

    public void postWarning(int warnTime) {
        Message message = new Message();
        message.what = 16;
        message.arg1 = warnTime;
        mMainHandler.sendMessage(message);
    }

    public synchronized void setCurrentState(int state) {
        this.mState = state;
    }

    /**
     * Any value other than 2 becomes single-stick mode 1.
     */
    public void setOperationMode(int mode) {
        if (mode == 2) {
            mOperationMode = 2;
        } else {
            mOperationMode = 1;
        }
        updateJoystickVisibility();
    }

    /**
     * Any value other than AppConstants.DYNAMIC_SIDE_LEFT is stored as 1.
     */
    public void setDynamicSide(int side) {
        int leftSide = AppConstants.DYNAMIC_SIDE_LEFT;
        if (side == leftSide) {
            mDynamicSide = leftSide;
        } else {
            mDynamicSide = 1;
        }
        updateJoystickVisibility();
    }

    /**
     * Sets the fire request flag and the bullet type together in the video channel state, where
     * the 20 ms task can find both.
     */
    public void fireBullet(int type) {
        String info = "tankShoot: bulletType=" + type;
        UdpClient.VideoChannelState videoChannel = mParam.videoChannel;
        videoChannel.requestFlag = 1;
        videoChannel.resetFlag = type;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        handleBackExit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        // Stops the overlook first so that videoMode is back to car video. Unless an exit is
        // already running, going to the background pauses the session, and a preview exits
        // instead.
        if (videoMode == VideoMode.OverLook_Video) {
            stopOverLook();
        }
        if (!isExiting) {
            onExecExit(-8997, "");
        }
        super.onPause();
        isResume = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Forces landscape before the activity resumes. isResume lets message 16 decide between a
        // dialog and an immediate exit.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        isResume = true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }
        curDegress = (int) event.values[0];
        int prev = prevDegress;
        if (prev != -1) {
            int yaw = calcAngleDelta(prev, curDegress);
            mParam.audioChannel.levelB = clampAngle(yaw);
            if (mParam.cameraTurn == 0) {
                UdpClient.AudioChannelState audioChannel = mParam.audioChannel;
                audioChannel.levelC = mirrorAngle(audioChannel.levelB);
            }
        }
    }

    @Override
    public void onStop() {
        ServerConfig.init();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        String info = "onWindowFocusChanged: hasFocus=" + hasFocus;
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Stops every polling loop and clears its field, so calling it again, from onExecExit and then
     * onDestroy, does nothing more.
     */
    public final void releaseRequests() {
        BaseLoopRequest recordRequest = mGameRecordRequest;
        if (recordRequest != null) {
            recordRequest.stopLoopCall();
            mGameRecordRequest = null;
        }
        BaseLoopRequest countdownRequest = mCountdownRequest;
        if (countdownRequest != null) {
            countdownRequest.stopLoopCall();
            mCountdownRequest = null;
        }
        BaseLoopRequest againRequest = mAgainGameRequest;
        if (againRequest != null) {
            againRequest.stopLoopCall();
            mAgainGameRequest = null;
        }
        BaseLoopRequest idleRequest = idleTicker;
        if (idleRequest != null) {
            idleRequest.stopLoopCall();
            idleTicker = null;
        }
    }

    /**
     * Restarts the idle countdown. idleTicker exists only in practice racing outside the mid types
     * and after onCreate.
     */
    public void resetIdleTicker() {
        idleTicker.resetSeconds();
    }

    public String getOriginalVin() {
        return orginalVin;
    }

    public String getGameId() {
        return mRecordId;
    }

    public int getGameMode() {
        return gameMode;
    }

    public synchronized int getCurrentStatus() {
        return mState;
    }

    public Handler getCallbackHandler() {
        return callbackHandler;
    }

    public int getLimitTime() {
        return limitTime;
    }

    /**
     * Radio ids are speed indices, so checkedId is the level. A refused level re-checks the
     * previous entry, which calls this listener again with the old id.
     */
    public class SpeedSelectListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!NetUtils.isNextWithin(checkedId, userDivisionLevel)) {
                ToastUtils.showToast("当前您最高可选" + userDivisionLevel + "级速度，需要您增加驾驶时长提升熟练度，才能使用更高级别的速度！");
                group.check(nowCarSpeedInfo.getSelectPosition());
            } else {
                nowCarSpeedInfo = speedInfoBeans.get(checkedId);
                setSpeedLevel(checkedId);
            }
        }
    }

    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.BtnCallForHelp:
                    // Blocked until callForHelpTime has counted back up to 30 after a successful
                    // call.
                    if (callForHelpTime < 30) {
                        ToastUtils.showToast("30s内只能发起一次救援，请稍后再试！");
                        break;
                    }
                    showCallForHelpDialog();
                    break;
                case R.id.BtnCtrlExit:
                case R.id.wait_game_start_quit:
                    exitGame(ControlUI.this);
                    break;
                case R.id.BtnSetting:
                    showSettingPopup(ControlUI.this);
                    break;
                case R.id.BtnSpeed: {
                    if (speedInfoBeans.size() == 0) {
                        ToastUtils.showToast("暂时没有可选速度，请尝试退出应用后重新进入！");
                        break;
                    }
                    View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popwindow_play_setting_2, null);
                    popupWindow_Play_Speed = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow_Play_Speed.setTouchable(true);
                    popupWindow_Play_Speed.setOutsideTouchable(true);

                    // A saved level beyond the list falls back to the first entry and is stored as
                    // 0.
                    if (speedInfoBeans.size() > mParam.speedLevel) {
                        nowCarSpeedInfo = speedInfoBeans.get(mParam.speedLevel);
                    } else if (speedInfoBeans.size() > 0) {
                        nowCarSpeedInfo = speedInfoBeans.get(0);
                        setSpeedLevel(0);
                    }
                    TextView text = (TextView) popView.findViewById(R.id.play_setting_speed_text);
                    // The label shows the smaller of the list size and the allowed level. For
                    // example, five entries with level 3 shows 3.
                    int num = speedInfoBeans.size() < userDivisionLevel ? speedInfoBeans.size() : userDivisionLevel;
                    text.setText("速度\n当前您最高可选" + num + "级");
                    RadioGroup group = (RadioGroup) popView.findViewById(R.id.play_setting_speed_radiogroup);
                    for (int i = 0; i < speedInfoBeans.size(); i++) {
                        RadioButton button = new RadioButton(ControlUI.this);
                        button.setText(speedInfoBeans.get(i).getPosiName());
                        // Each button's id equals its list index, which is what
                        // SpeedSelectListener relies on.
                        button.setId(i);
                        button.setTextColor(ControlUI.this.getResources().getColor(R.color.text_gray));
                        button.setScaleX(0.8F);
                        button.setScaleY(0.8F);
                        if (i == mParam.speedLevel) {
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                        }
                        group.addView(button);
                    }
                    group.setOnCheckedChangeListener(new SpeedSelectListener());
                    String info = "speedInfoBeans size=" + speedInfoBeans.size();
                    popupWindow_Play_Speed.showAsDropDown(btnSpeed, 0, 0, Gravity.START);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Holds the camera of one list row. A tap selects it, closes the picker and opens the panorama
     * confirmation.
     */
    public class EagleEyeClickListener implements View.OnClickListener {

        public EagleEyeBean eagleEye;

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.play_eagle_eye_item_layout) {
                mEagleEye = eagleEye;
                mEagleEyeChildPop.dismiss();
                showPanoramaDialog();
            }
        }

        public EagleEyeClickListener(EagleEyeBean eagleEye) {
            this.eagleEye = eagleEye;
        }
    }

    /**
     * Cached row views stored in the item view's tag so that recycled rows skip findViewById.
     */
    public class EagleEyeItemHolder {
        public int position;
        public TextView txtEagleEyeName;
        public LinearLayout eagleEyeItemLayout;

        public EagleEyeItemHolder(View eagleEyeView) {
            txtEagleEyeName = (TextView) eagleEyeView.findViewById(R.id.play_eagle_eye_name);
            eagleEyeItemLayout = (LinearLayout) eagleEyeView.findViewById(R.id.play_eagle_eye_item_layout);
        }
    }

    /**
     * Lists eagleEyeBeans, which is non-empty whenever the picker opens, because the overlook
     * button opens it only for two or more cameras.
     */
    public class EagleEyeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return eagleEyeBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return eagleEyeBeans.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EagleEyeBean eagleEye = eagleEyeBeans.get(position);
            EagleEyeItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ControlUI.this).inflate(R.layout.popwindow_play_eagle_eye_item, null);
                holder = new EagleEyeItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EagleEyeItemHolder) convertView.getTag();
            }
            holder.position = position;
            holder.txtEagleEyeName.setText(eagleEye.getName());
            // A new listener on every bind keeps a recycled row tied to the camera it currently
            // shows.
            holder.eagleEyeItemLayout.setOnClickListener(new EagleEyeClickListener(eagleEye));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Routes each HTTP reply to the handler for the request type it was created with. Unknown
     * types are ignored.
     */
    public class GameRequestListener implements HttpResultListener {

        public ApiEndpoints.ApiMethod mAction;

        public GameRequestListener(ApiEndpoints.ApiMethod action) {
            mAction = action;
        }

        @Override
        public void onHttpResult(RequestResult result) {
            ApiEndpoints.ApiMethod action = mAction;
            if (action == ApiEndpoints.ApiMethod.Get_Game_Countdown) {
                onCountdownResult(ControlUI.this, result);
            } else if (action == ApiEndpoints.ApiMethod.Get_Game_RecordDetail) {
                onGameRecordResult(ControlUI.this, result);
            } else if (action == ApiEndpoints.ApiMethod.Req_Game_Again) {
                onRestartResult(ControlUI.this, result);
            } else if (action == ApiEndpoints.ApiMethod.Call_For_Help) {
                onCallForHelpResult(ControlUI.this, result);
            }
        }
    }

    /**
     * onExecExit always fully exits in TrySee_Video, and onPause stops the eagle eye view in
     * OverLook_Video.
     */
    public enum VideoMode {
        Car_Video, // The video from the car
        TrySee_Video, // Preview video
        OverLook_Video // Eagle eye video
    }

    /**
     * Mutable per-session input state. The gear is 0 N, 1 D, 2 R, and cameraTurn is 0 when no
     * camera button is held and 1, 2, 3 for left, right, back.
     */
    public static class ControlParams {
        public int videoPairId;
        public int cmdPairId;
        public int throttle;
        public int cameraTurn;
        public int gear;
        public String userId;
        public String token;
        public int speedLevel;
        public float speedScale;
        public int carModel;
        /**
         * videoChannel receives the stick levels from applyThrottleInput and applyDirectionInput,
         * plus the fire flags. audioChannel receives the steering angle in levelB and the camera
         * angle in levelC.
         */
        public UdpClient.VideoChannelState videoChannel = new UdpClient.VideoChannelState(-1);
        public UdpClient.AudioChannelState audioChannel = new UdpClient.AudioChannelState(-1);
    }
}
