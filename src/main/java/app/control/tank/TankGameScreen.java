/*
 * Runs the tank game mode on the control screen. setUp loads four sounds into SoundManager and
 * binds the fire buttons, joysticks and HUD views, and start then shows a loading dialog and asks
 * for a game id. Server replies come back through onMessage, picked by NotifyType ordinal: the id
 * reply seeds blood and ammo and starts the tank-message and game-data polls. Data replies drive
 * the hit effects, the blood bar and the end of the round, and the over and result replies lead to
 * the result dialog. Per-type ready flags, reset by the cooldown rings, gate each shot, and
 * tearDown stops or detaches the tasks it holds and releases the sounds.
 */
package app.control.tank;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.GameM3GameDataBean;
import com.garvirex.epgamer.bean.SoundPlayBean;
import com.garvirex.epgamer.bean.request.GameM3GameDataReqBean;
import com.garvirex.epgamer.bean.request.GameM3GetGameAgainReqBean;
import com.garvirex.epgamer.bean.request.GameM3GetGameOverReqBean;
import com.garvirex.epgamer.bean.request.GameM3GetGameReqBean;
import com.garvirex.epgamer.bean.request.GameM3GetTankMsgReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.GameM3GameAgainResBean;
import com.garvirex.epgamer.bean.response.GameM3GameDataResBean;
import com.garvirex.epgamer.bean.response.GameM3GameIdResBean;
import com.garvirex.epgamer.bean.response.GameM3GameOverResBean;
import com.garvirex.epgamer.bean.response.GameM3GameResultResBean;
import com.garvirex.epgamer.customview.CircleProgressView;
import com.garvirex.epgamer.customview.JoystickView;
import com.garvirex.epgamer.qx.R;

import ui.notify.HandlerCallback;
import ui.notify.UiHandler;
import ui.notify.UiHandler.NotifyType;
import app.localdb.dao.UserDao;
import app.game.dialog.GameResultDialog;
import app.game.dialog.SpinnerLoadingDialog;
import app.game.m3.GameAgainTask;
import app.game.m3.GameDataTask;
import app.game.m3.GameIdTask;
import app.game.m3.GameOverTask;
import app.game.m3.GameResultTask;
import app.game.m3.TankMsgTask;
import app.util.AppConstants;
import app.util.NetUtils;
import app.util.SoundManager;
import app.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Runs one tank round: get a game id, poll game and tank data, handle firing and ammo, then fetch
 * and show the result. gameState holds AppConstants.BATTLE_NOT_FINISHED while the round ends
 * through a game-over request, 2 after being destroyed and 1 when the server reports game over.
 */
public class TankGameScreen implements HandlerCallback, View.OnClickListener {
    public final String TAG = TankGameScreen.class.getSimpleName();
    public UiHandler uiHandler;
    public ControlUI controlUi;
    public RelativeLayout renderLayout;
    public TankLeftPanel leftPanel;
    public TankRightPanel rightPanel;

    public CircleProgressView fireRightButton;
    public CircleProgressView fireLeftButton;
    public CircleProgressView highExplosiveButton;
    public TextView speedLevelText;
    public ProgressBar bloodBar;
    public TextView bloodText;
    public TextView playTimeText;
    public TextView vinText;
    public TextView shellsText;
    public TextView heatsText;

    public Dialog loadingDialog;

    /**
     * Stays empty until the id reply fills it; the data and result requests send it.
     */
    public String gameId = "";
    /**
     * Starts as a default that the id reply overwrites; remaining rounds are always total minus
     * fired, as computed in hasAmmo.
     */
    public int shells = 50;
    public int heats = AppConstants.DEFAULT_HEATS;
    public int shellsFired = 0;
    public int heatsFired = 0;
    /**
     * Blood bar maximum, seeded by the id reply; updateBlood can raise it by 100.
     */
    public int maxBlood = 100;
    /**
     * Cooldown in seconds; startShellProgress turns 3 into a 3000 ms ring animation.
     */
    public int fireInterval = 3;
    /**
     * Cleared on each shot and set again by FireProgressListener when the ring reaches 100.
     */
    public boolean shellReady = true;
    public boolean heatReady = true;

    /**
     * Remains -1 until registerResource returns a handle in setUp.
     */
    public int soundId = -1;
    public String fireSoundFile = "tank_fire.mp3";
    public String runSoundFile = "tank_run.mp3";
    public String hitSoundFile = "tank_hit.mp3";
    public String lowBloodSoundFile = "tank_low_blood.mp3";

    /**
     * Gates playSound and stopRunSound; stopLowBloodSound ignores it.
     */
    public boolean soundEnabled = false;

    public int gameState = AppConstants.BATTLE_NOT_FINISHED;
    /**
     * Replaced in setUp by the limit time from controlUi, so 180000 ms applies only if setUp never
     * runs.
     */
    public long gameDuration = 180*1000;

    public GifImageView fireBoomView;
    public GifDrawable fireBoomGif;

    public GifImageView hitView;
    public GifDrawable beHitGif;

    /**
     * Negative while play time remains, positive once the round has run past gameDuration.
     */
    public long overtime = 0;
    public StringBuilder timeBuilder = new StringBuilder();
    /**
     * When false, setUp hides the ammo row and the shell buttons skip their empty-magazine check.
     */
    public boolean tankShellsVisible = true;
    public GameResultDialog resultDialog;

    /**
     * Uses BATTLE_NOT_FINISHED so endGame goes through a game-over request before asking for the
     * result.
     */
    @Override
    public void requestExit() {
        endGame(AppConstants.BATTLE_NOT_FINISHED);
    }

    @Override
    public void setUp() {
        // If any openFd throws, nothing is registered and soundId stays -1, but the view binding
        // below still runs.
        try {
            AssetFileDescriptor runFd = controlUi.getAssets().openFd(runSoundFile);
            AssetFileDescriptor fireFd = controlUi.getAssets().openFd(fireSoundFile);
            AssetFileDescriptor hitFd = controlUi.getAssets().openFd(hitSoundFile);
            AssetFileDescriptor lowFd = controlUi.getAssets().openFd(lowBloodSoundFile);

            SoundPlayBean runSB = new SoundPlayBean();
            // Run and low-blood sounds loop until stopped; fire and hit sounds play once.
            runSB.setLoopPlay(true);
            runSB.setAfd(runFd);
            runSB.setFileName(runSoundFile);

            SoundPlayBean fireSB = new SoundPlayBean();
            fireSB.setAfd(fireFd);
            fireSB.setFileName(fireSoundFile);

            SoundPlayBean hitSB = new SoundPlayBean();
            hitSB.setAfd(hitFd);
            hitSB.setFileName(hitSoundFile);

            SoundPlayBean lowSB = new SoundPlayBean();
            lowSB.setAfd(lowFd);
            lowSB.setFileName(lowBloodSoundFile);
            lowSB.setLoopPlay(true);

            // Keys are the file names, the same keys later passed to playResource and stopSound.
            HashMap<String, SoundPlayBean> soundPlayBeanHashMap = new HashMap<>();
            soundPlayBeanHashMap.put(runSoundFile, runSB);
            soundPlayBeanHashMap.put(fireSoundFile, fireSB);
            soundPlayBeanHashMap.put(hitSoundFile, hitSB);
            soundPlayBeanHashMap.put(lowBloodSoundFile, lowSB);

            // The pool is initialised before registering, and the returned handle is needed to
            // load the files.
            SoundManager.getInstance().initSoundPool();
            soundId = SoundManager.getInstance().registerResource(soundPlayBeanHashMap);
            SoundManager.getInstance().loadSoundResource(soundId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        fireRightButton = controlUi.findViewById(R.id.control_ui_fire_right);
        fireRightButton.setVisibility(View.VISIBLE);
        fireRightButton.setOnClickListener(this);
        // Only the right ring has a listener, but startShellProgress animates both shell rings
        // with the same duration, so the right ring alone resets shellReady.
        fireRightButton.setOnProgressChangedListener(new FireProgressListener(AppConstants.FIRE_TYPE_SHELL));
        fireLeftButton = controlUi.findViewById(R.id.control_ui_fire_left);
        fireLeftButton.setVisibility(View.VISIBLE);
        fireLeftButton.setOnClickListener(this);
        highExplosiveButton = controlUi.findViewById(R.id.control_ui_fire_right_high_explosive);
        highExplosiveButton.setVisibility(View.VISIBLE);
        highExplosiveButton.setOnClickListener(this);
        // Type 1 is the high-explosive round throughout this class.
        highExplosiveButton.setOnProgressChangedListener(new FireProgressListener(1));
        speedLevelText = controlUi.findViewById(R.id.control_bottom_speed_level);
        bloodBar = controlUi.findViewById(R.id.control_ui_blood_tank);
        bloodText = controlUi.findViewById(R.id.control_ui_blood_text_tank);
        renderLayout = controlUi.findViewById(R.id.render_layout);
        JoystickView leftJoystickView = controlUi.findViewById(R.id.directionJoystick);
        leftJoystickView.setJoyType(3);
        JoystickView rightJoystickView = controlUi.findViewById(R.id.throttleJoystick);
        rightJoystickView.setJoyType(3);
        playTimeText = controlUi.findViewById(R.id.play_time_Tv);
        vinText = controlUi.findViewById(R.id.control_ui_car_vin);
        // Treated as minutes: a limit of 3 gives 3 * 60 * 1000 = 180000 ms.
        gameDuration = controlUi.getLimitTime() * 60 * 1000L;

        LinearLayout shellsTextLayout = controlUi.findViewById(R.id.control_ui_tank_shells_layout);
        shellsText = controlUi.findViewById(R.id.control_ui_tank_shells);
        // Only the shell row is hidden; heatsText is still bound and updated.
        if (!tankShellsVisible) {
            shellsTextLayout.setVisibility(View.GONE);
        }
        heatsText = controlUi.findViewById(R.id.control_ui_tank_shells_h);

        leftPanel = new TankLeftPanel(this);
        rightPanel = new TankRightPanel(this);

    }

    @Override
    public void start() {
        // The id reply handler in onMessage dismisses this dialog once the game id has arrived.
        loadingDialog = new SpinnerLoadingDialog(controlUi, "", 0);
        loadingDialog.show();

        GeneralReqBean generalRequest = UserDao.getGeneralRequest();
        if (generalRequest == null) {
            controlUi.postExit(-8996);
        } else {
            GameM3GetGameReqBean gameIdRequest = new GameM3GetGameReqBean(generalRequest);
            gameIdRequest.setSceneId(controlUi.getGameSceneId());

            // Its reply is handled in onMessage under Notify_Msg, which casts the object to
            // GameM3GameIdResBean.
            gameIdTask = new GameIdTask(gameIdRequest, TankGameScreen.this);
            gameIdTask.execute();
        }
    }

    /**
     * These handles are kept so endGame and tearDown can stop their loops.
     */
    public GameIdTask gameIdTask;
    public GameDataTask gameDataTask;
    public GameResultTask gameResultTask;
    public GameAgainTask gameAgainTask;
    public GameOverTask gameOverTask;

    /**
     * gameState is set first because the game-over reply handler checks it. The data poll and the
     * tank-message task are stopped before the next request, so late data messages cannot call
     * endGame again.
     */
    public final void endGame(int state) {
        gameState = state;

        loadingDialog = new SpinnerLoadingDialog(controlUi, "", 0);
        loadingDialog.show();

        if (gameDataTask != null) {
            if (gameDataTask.loopRequest != null) {
                gameDataTask.loopRequest.stopLoopCall();
            }
            gameDataTask = null;
        }

        if (rightPanel != null) {
            if (rightPanel.tankMsgTask != null) {
                if (rightPanel.tankMsgTask.loopRequest != null) {
                    rightPanel.tankMsgTask.loopRequest.stopLoopCall();
                }
                rightPanel.tankMsgTask = null;
            }
        }

        // A state of 1 or 2 means the server already ended the round, so only the result is
        // requested.
        if (gameState == AppConstants.BATTLE_NOT_FINISHED) {
            requestGameOver();
        } else {
            requestGameResult();
        }
    }

    /**
     * Same stop as in endGame, used by tearDown.
     */
    public final void stopDataLoop() {
        if (gameDataTask != null) {
            if (gameDataTask.loopRequest != null) {
                gameDataTask.loopRequest.stopLoopCall();
            }
            gameDataTask = null;
        }
    }

    /**
     * Called when the result or game-over reply is missing; it always finishes by posting exit
     * code -8998.
     */
    public void handleError() {
        if (gameState != AppConstants.BATTLE_NOT_FINISHED) {
            requestGameOver();
        }
        controlUi.postExit(-8998);
    }

    /**
     * Sends the current gameId; the reply comes back under Notify_Msg_3.
     */
    public final void requestGameResult() {
        GeneralReqBean generalRequest = UserDao.getGeneralRequest();
        if (generalRequest == null) {
            controlUi.postExit(-8996);
        } else {
            GameM3GameDataReqBean gameResultRequest = new GameM3GameDataReqBean(generalRequest);
            gameResultRequest.setSceneId(controlUi.getGameSceneId());
            gameResultRequest.setGameId(gameId);

            gameResultTask = new GameResultTask(gameResultRequest, TankGameScreen.this);
            gameResultTask.execute();
        }
    }

    /**
     * Keyed by scene and vehicle vin rather than gameId; the reply comes back under Notify_Msg_5.
     */
    public final void requestGameOver() {
        GeneralReqBean generalRequest = UserDao.getGeneralRequest();
        if (generalRequest == null) {
            controlUi.postExit(-8996);
        } else {
            GameM3GetGameOverReqBean overRequest = new GameM3GetGameOverReqBean(generalRequest);
            overRequest.setSceneId(controlUi.getGameSceneId());
            overRequest.setVin(controlUi.getOriginalVin());

            gameOverTask = new GameOverTask(overRequest, TankGameScreen.this);
            gameOverTask.execute();
        }
    }

    /**
     * The reply comes back under Notify_Msg_4, and onMessage then calls start for a fresh round.
     */
    public void requestGameAgain() {
        GeneralReqBean generalRequest = UserDao.getGeneralRequest();
        if (generalRequest == null) {
            controlUi.postExit(-8996);
        } else {
            GameM3GetGameAgainReqBean againRequest = new GameM3GetGameAgainReqBean(generalRequest);
            againRequest.setSceneId(controlUi.getGameSceneId());
            againRequest.setVin(controlUi.getOriginalVin());

            gameAgainTask = new GameAgainTask(againRequest, TankGameScreen.this);
            gameAgainTask.execute();
        }
    }

    @Override
    public void onClick(View view) {

        // Both shell buttons draw on one magazine and share the shellReady flag.
        switch (view.getId()) {
            case R.id.control_ui_fire_right: //炮弹
            case R.id.control_ui_fire_left:

                // The empty check comes before the cooldown check, so an empty magazine always
                // shows the toast.
                if (tankShellsVisible && !hasAmmo(AppConstants.FIRE_TYPE_SHELL)) {
                    ToastUtils.showToast("抱歉，弹药已用尽");
                    return;
                }

                if (!shellReady) {
                    return;
                }
                // The flag is cleared before counting, so further taps return early until the ring
                // refills.
                shellReady = false;
                shellsFired++;


                // With 50 shells, the first shot shows x 49; when tankShellsVisible is false and
                // shellsFired passes shells, the else branch shows x 0 instead of a negative
                // count.
                if (hasAmmo(AppConstants.FIRE_TYPE_SHELL)) {
                    shellsText.setText(formatCount(shells - shellsFired));
                } else {
                    shellsText.setText(formatCount(0));
                }
                startShellProgress(AppConstants.FIRE_TYPE_SHELL);

                playSound(soundId, fireSoundFile);

                // Argument 0 fires a shell and 1 a high-explosive round, matching the two cases
                // here.
                controlUi.fireBullet(0);

                showFireBoom();
                break;

            // High-explosive rounds always check ammo, with no visibility switch.
            case R.id.control_ui_fire_right_high_explosive:
                if (!hasAmmo(1)) {
                    ToastUtils.showToast("抱歉，高爆弹已用尽");
                    return;
                }
                if (!heatReady) {
                    return;
                }
                heatReady = false;
                heatsFired++;

                if (hasAmmo(1)) {
                    heatsText.setText(formatCount(heats - heatsFired));
                } else {
                    heatsText.setText(formatCount(0));
                }
                startShellProgress(1);

                playSound(soundId, fireSoundFile);

                controlUi.fireBullet(1);

                showFireBoom();
                break;
        }
    }

    /**
     * Stick pressed starts the looping run sound; released stops it.
     */
    @Override
    public void onStickMoved(float x, float y, boolean on) {
        if (!soundEnabled) {
            return;
        }

        if (on) {
            playSound(soundId, runSoundFile);
        } else if (soundEnabled) {
            stopRunSound();
        }
    }

    /**
     * Sounds are stopped before the flag is cleared because stopRunSound returns early once
     * soundEnabled is false.
     */
    @Override
    public void setSoundEnabled(boolean soundOn) {
        if (!soundOn) {
            stopRunSound();
            stopLowBloodSound();
        }
        soundEnabled = soundOn;
    }

    // Lets the given shell type fire again once its cooldown ring is full.
    public class FireProgressListener implements CircleProgressView.OnProgressChangedListener {

        public int fireType;

        public FireProgressListener(int fireType) {
            this.fireType = fireType;
        }

        @Override
        public void onProgressChanged(float progress) {
            // startShellProgress animates the ring to 100 over fireInterval seconds, so this fires
            // once the cooldown ends.
            if (progress >= 100) {
                if (fireType == 1) {
                    heatReady = true;
                } else {
                    shellReady = true;
                }
            }
        }
    }

    @Override
    public void onMessage(Message message) {
        // Each reply type is identified by the ordinal of its NotifyType, and obj is cast to the
        // matching response bean.
        if (message.what == NotifyType.Notify_Msg.ordinal()) {
            GameM3GameIdResBean res = (GameM3GameIdResBean) message.obj;
            // Without a game id no later request can be built, so the screen exits.
            if (res.getData() == null || TextUtils.isEmpty(res.getData().getGameId())) {
                //错误数据
                controlUi.postExit(-8996);
                return;
            }

            gameId = res.getData().getGameId();
            maxBlood = res.getData().getDefaultBlood();
            fireInterval = res.getData().getFireInterval();
            shells = res.getData().getShells();
            // A server value of zero or less falls back to the default: 50 shells, and
            // AppConstants.DEFAULT_HEATS for heats.
            if (shells <= 0) {
                shells = 50;
            }
            heats = res.getData().getHeats();
            if (heats <= 0) {
                heats = AppConstants.DEFAULT_HEATS;
            }

            // The bar starts full at the server's default blood.
            bloodBar.setMax(maxBlood);
            bloodBar.setProgress(maxBlood);
            bloodText.setText(maxBlood + "");
            shellsText.setText(formatCount(shells));
            heatsText.setText(formatCount(heats));

            if (AppConstants.FIRE_TYPE_SHELL == 1) {
                heatsFired = 0;
            } else {
                shellsFired = 0;
            }
            heatsFired = 0;

            // This resets the blood-purchase count (one a round) and starts its message task for
            // the new game id before the game data poll starts.
            if (rightPanel != null) {
                rightPanel.buyBloodCount = 0;
                GeneralReqBean tankReqBase = UserDao.getGeneralRequest();
                if (tankReqBase == null) {
                    rightPanel.showError(-8996);
                } else {
                    GameM3GetTankMsgReqBean tankMsgRequest = new GameM3GetTankMsgReqBean(tankReqBase);
                    tankMsgRequest.setSceneId(rightPanel.controlUi.getGameSceneId());
                    tankMsgRequest.setId(rightPanel.lastMsgIdText);
                    rightPanel.tankMsgTask = new TankMsgTask(tankMsgRequest, rightPanel);
                    rightPanel.tankMsgTask.execute();
                }
            }

            // Closes the loading dialog opened by start.
            dismissDialog();

            GeneralReqBean dataReqBase = UserDao.getGeneralRequest();
            if (dataReqBase == null) {
                controlUi.postExit(-8996);
            } else {
                GameM3GameDataReqBean dataRequest = new GameM3GameDataReqBean(dataReqBase);
                dataRequest.setSceneId(controlUi.getGameSceneId());
                dataRequest.setGameId(gameId);
                // Starts the data poll, whose replies come back under Notify_Msg_2.
                gameDataTask = new GameDataTask(dataRequest, this);
                gameDataTask.execute();
            }
        } else if (message.what == NotifyType.Notify_Msg_2.ordinal()) {
            GameM3GameDataResBean response = (GameM3GameDataResBean) message.obj;
            GameM3GameDataBean data = response.getData();
            if (data == null) {
                return;
            }

            int fireState = data.getFireState();
            String target = data.getTarget();
            // Codes: 0 no event, -1 this tank hit, 1 target hit, 2 target destroyed, -2 this tank
            // destroyed.
            switch (fireState) {
                case 0:
                    break;
                case -1: //自己受击
                    playSound(soundId, hitSoundFile);

                    //把之前的超酷的东西删了
                    if (hitView != null) {
                        renderLayout.removeView(hitView);
                    }
                    // On IOException beHitGif keeps any earlier drawable, so the null check below
                    // only skips the overlay if no gif was ever loaded.
                    try {
                        beHitGif = new GifDrawable(controlUi.getAssets(), "tank_be_hit.gif");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (beHitGif != null) {
                        hitView = new GifImageView(controlUi);
                        RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpView.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lpView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        // The negative bottom margin pushes the 450 dp overlay 140 dp below the
                        // bottom edge of renderLayout.
                        lpView.bottomMargin = -AppUtils.dpToPx(140);
                        lpView.width = AppUtils.dpToPx(450);
                        lpView.height = AppUtils.dpToPx(450);
                        renderLayout.addView(hitView, lpView);
                        hitView.setImageDrawable(beHitGif);
                    }

                    // The last toast argument is true in the two cases where this tank is the one
                    // hit.
                    ToastUtils.showTankToast("被 ", target, " 击中", true);
                    // Hits vibrate for 200 ms and kills for 500 ms.
                    NetUtils.vibrate(200);
                    break;
                case 1: //击中
                    ToastUtils.showTankToast("击中 ", target, "，干的好！", false);
                    NetUtils.vibrate(200);
                    break;
                case 2://击毁
                    ToastUtils.showTankToast("击毁 ", target, "，干的好！", false);
                    NetUtils.vibrate(500);
                    break;
                case -2://被击毁
                    ToastUtils.showTankToast("被 ", target, " 击毁，继续加油哦！", true);
                    NetUtils.vibrate(500);
                    break;
            }

            // Applied on every data reply, even with fireState 0.
            updateBlood(data.getBlood());

            // Replays the looping low-blood sound on each reply at 20 or below.
            if (data.getBlood() <= 20) {
                playSound(soundId, lowBloodSoundFile);
            }
            if (data.getFireState() == -2 || data.getGameOver() != 0) {
                int newState = AppConstants.BATTLE_NOT_FINISHED;
                // Being destroyed wins over game over: fireState -2 with gameOver 1 gives state 2,
                // and fireState 0 with gameOver 1 gives state 1.
                if (data.getFireState() == -2) {
                    newState = 2;
                } else if (data.getGameOver() != 0) {
                    newState = 1;
                }
                // The low-blood loop is stopped before endGame, which also stops this poll so
                // later data replies cannot end the round again.
                stopLowBloodSound();
                endGame(newState);
            }
        } else if (message.what == NotifyType.Notify_Msg_3.ordinal()) {
            dismissDialog();

            GameM3GameResultResBean response = (GameM3GameResultResBean) message.obj;

            // The round is marked before the dialog is built, whether or not the response is
            // present.
            controlUi.markGameResultShown();
            if (response != null) {
                if (response.getData() != null) {
                    updateBlood(response.getData().getBlood());
                }

                // The dialog gets the end state and the number of shells fired this round.
                resultDialog = new GameResultDialog(TankGameScreen.this,
                        false,
                        response,
                        gameState,
                        shellsFired);
                resultDialog.show(controlUi.getSupportFragmentManager(), "GameM3ResultDialog");
            } else {
                ToastUtils.showToast("坦克大战总结获取失败！");
                handleError();
            }
        } else if (message.what == NotifyType.Notify_Msg_4.ordinal()) {
            GameM3GameAgainResBean response = (GameM3GameAgainResBean) message.obj;
            if (response != null) {
                // The timer and refresh are reset before start requests a new game id, which
                // overwrites gameId and ammo.
                controlUi.resetGameTimer();
                controlUi.scheduleRefresh();

                start();
            }
        } else if (message.what == NotifyType.Notify_Msg_5.ordinal()) {
            // Only exit-triggered rounds wait for this reply; in other states it is ignored
            // because endGame asked for the result directly.
            if (gameState == AppConstants.BATTLE_NOT_FINISHED) {
                dismissDialog();
                GameM3GameOverResBean response = (GameM3GameOverResBean) message.obj;
                if (response != null) {
                    requestGameResult();
                } else {
                    handleError();
                }
            }
        } else if (message.what == NotifyType.Notify_Msg_6.ordinal()) {
            // After tearDown both panels are null, so these messages are dropped.
            if (leftPanel != null) {
                leftPanel.handleTrackUsers(message);
            }
        } else if (message.what == NotifyType.Notify_Msg_7.ordinal()
                || message.what == NotifyType.Notify_Msg_8.ordinal()
                || message.what == NotifyType.Notify_Msg_9.ordinal()) {
            if (rightPanel != null) {
                rightPanel.handleNotify(message);
            }
        }
    }

    @Override
    public void tearDown(int newState) {
        // Every loop is stopped and its handle cleared, so late replies cannot start new requests.
        stopDataLoop();
        if (gameIdTask != null) {
            if (gameIdTask.loopRequest != null) {
                gameIdTask.loopRequest.stopLoopCall();
            }
            gameIdTask = null;
        }

        if (gameAgainTask != null) {
            if (gameAgainTask.loopRequest != null) {
                gameAgainTask.loopRequest.stopLoopCall();
            }
            gameAgainTask = null;
        }

        if (gameResultTask != null) {
            if (gameResultTask.loopRequest != null) {
                gameResultTask.loopRequest.stopLoopCall();
            }
            gameResultTask = null;
        }

        if (gameOverTask != null) {
            // The game-over task has its listener cleared instead of a loop stopped, so its reply
            // is not delivered here.
            gameOverTask.listener = null;
            gameOverTask = null;
        }

        dismissDialog();

        if (resultDialog != null) {
            // Stops the dialog's countdown before the reference is dropped.
            resultDialog.cancelCountdown();
            resultDialog = null;
        }

        if (leftPanel != null) {
            if (leftPanel.trackUsersTask != null) {
                if (leftPanel.trackUsersTask.loopRequest != null) {
                    leftPanel.trackUsersTask.loopRequest.stopLoopCall();
                }
                leftPanel.trackUsersTask = null;
            }
            if (leftPanel.userListDialog != null) {
                leftPanel.userListDialog.dismiss();
                leftPanel.userListDialog = null;
            }
            leftPanel = null;
        }

        if (rightPanel != null) {
            rightPanel.stopLoopCall();
            rightPanel.dismissLoadingDialog();
            rightPanel.dismissPurchaseDialog();
            // Marks the panel as stopped before releasing it.
            rightPanel.stopped = true;
            rightPanel = null;
        }
        // Sounds are released last, after the panels and tasks are stopped.
        SoundManager.getInstance().releaseResource(soundId);
    }

    /**
     * Only stores references; setUp must run before start because start and onMessage use the
     * views bound there.
     */
    public TankGameScreen(ControlUI controlUi, UiHandler uiHandler) {
        this.controlUi = controlUi;
        this.uiHandler = uiHandler;
    }

    /**
     * Does nothing when no dialog is held; the field is cleared so the next dialog starts fresh.
     */
    public final void dismissDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Silent unless sound is enabled; the key picks the file within the registered handle.
     */
    public final void playSound(int soundId, String key) {
        if (!soundEnabled) {
            return;
        }
        SoundManager.getInstance().playResource(soundId, key);
    }

    /**
     * Unchanged values return early. With maxBlood 100 and blood 150, the max becomes 200 and the
     * bar shows 150.
     */
    public final void updateBlood(int blood) {
        if (bloodBar != null) {
            int curBlood = bloodBar.getProgress();
            if (blood == curBlood) {
                return;
            }
            if (blood > maxBlood) {
                maxBlood += 100;
                bloodBar.setMax(maxBlood);
            }
            bloodBar.setProgress(blood);

            if (bloodText != null) {
                bloodText.setText(blood + "");
            }
        }
    }

    /**
     * With gamePlayTime as the start in ms and a 180000 ms duration, 60 s in gives overtime
     * -120000, so 120 s are shown; once time is up it shows 00:00:00.
     */
    public void updateTime(long gamePlayTime) {
        overtime = System.currentTimeMillis() - (gamePlayTime + gameDuration);
        if (overtime <= 0) {
            playTimeText.setText(controlUi.formatTime(Math.abs(overtime / 1000), false, timeBuilder, false));
        } else {
            playTimeText.setText("00:00:00");
        }
    }

    /**
     * Not gated by soundEnabled, so setSoundEnabled and endGame can always stop the loop.
     */
    public final void stopLowBloodSound() {
        SoundManager.getInstance().stopSound(soundId, lowBloodSoundFile);
    }

    public void stopRunSound() {
        if (!soundEnabled) {
            return;
        }
        SoundManager.getInstance().stopSound(soundId, runSoundFile);
    }


    /**
     * Shell rings animate together since both shell buttons share shellReady; fireInterval 3 gives
     * 3000 ms.
     */
    public final void startShellProgress(int shellType) {

        int duration = fireInterval * 1000;

        if (shellType == 1) {
            highExplosiveButton.setDuration(duration);
            highExplosiveButton.setProgress(100, true);
        } else {
            fireRightButton.setDuration(duration);
            fireRightButton.setProgress(100, true);

            fireLeftButton.setDuration(duration);
            fireLeftButton.setProgress(100, true);
        }
    }


    /**
     * A count of 12 yields "x 12".
     */
    public final String formatCount(int count) {
        return "x " + count;
    }

    /**
     * Replaces any earlier boom overlay with a new one 40 dp below the top of renderLayout; as
     * with the hit overlay, a failed load reuses any earlier gif.
     */
    public final void showFireBoom() {
        //把之前的超酷的东西删了
        if (fireBoomView != null) {
            renderLayout.removeView(fireBoomView);
        }
        try {
            fireBoomGif = new GifDrawable(controlUi.getAssets(), "tank_fire_boom.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fireBoomGif != null) {
            fireBoomView = new GifImageView(controlUi);
            RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpView.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lpView.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            lpView.topMargin = AppUtils.dpToPx(40);
            renderLayout.addView(fireBoomView, lpView);
            fireBoomView.setImageDrawable(fireBoomGif);
        }
    }

    /**
     * Type 1 counts high-explosive rounds and any other type counts shells; 5 heats with 5 fired
     * gives false.
     */
    public final boolean hasAmmo(int shellType) {
        if (shellType == 1) {
            return (heats - heatsFired) > 0;
        } else {
            return (shells - shellsFired) > 0;
        }
    }
}
