/*
 * Home screen that lists game scenes in a horizontal list, keeps them updated by polling, and
 * handles daily sign-in, the coin balance, the system notice marquee, the head image and entry
 * into a scene. Each request is posted asynchronously with a SceneResultCallback tagged by an
 * ApiEndpoints.ApiMethod. Scene-list responses go to SceneHandler on a background HandlerThread,
 * and other responses go to handleUiMessage on the UI thread, with msg.what holding the method's
 * ordinal. After the first scene load, SceneHandler runs a polling chain: a LoopCall message 3000
 * ms later sends a request, and its response is parsed, merged into sceneList and followed by the
 * next LoopCall. Entering a scene goes through onSceneClick, then an optional invite-code check
 * whose result is cached in preferences, then enterScene. A successful entry opens
 * SceneCarListActivity with the stored scene fields.
 */
package com.garvirex.epgamer.appui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.bean.GameSceneBean;
import com.garvirex.epgamer.bean.LoopCallLocalResult;
import com.garvirex.epgamer.bean.SystemNoticeBean;
import com.garvirex.epgamer.bean.UserInfoBean;
import com.garvirex.epgamer.bean.request.GameM1CheckInvCodeReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.SceneInfoReqBean;
import com.garvirex.epgamer.bean.request.SignInReqBean;
import com.garvirex.epgamer.bean.request.SystemNoticeReqBean;
import com.garvirex.epgamer.bean.response.BaseResBean;
import com.garvirex.epgamer.bean.response.QuerySignResBean;
import com.garvirex.epgamer.bean.response.SceneListResBean;
import com.garvirex.epgamer.bean.response.SignInResBean;
import com.garvirex.epgamer.bean.response.SystemNoticeResBean;
import com.garvirex.epgamer.bean.response.UserAccountResBean;
import com.garvirex.epgamer.bean.response.UserInfoResBean;
import com.garvirex.epgamer.customview.MarqueeTextView;
import com.garvirex.epgamer.qx.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.gamescene.GameSceneAdapter;
import app.game.dialog.InviteCodeDialog;
import app.game.dialog.SpinnerLoadingDialog;
import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.message.GameSceneDialogClick;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.NetUtils;
import app.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameSceneActivity extends BaseActivity {

    /**
     * Also used as the name of the background HandlerThread created in onCreate.
     */
    private final String TAG = GameSceneActivity.class.getSimpleName();

    private RecyclerView sceneRecycler;
    /**
     * The adapter holds this same instance, and parseSceneList changes it in place on the UI
     * thread; it is only assigned once, in onCreate.
     */
    private List<GameSceneBean> sceneList;
    private GameSceneAdapter sceneAdapter;
    private RefreshLayout refreshLayout;

    private MarqueeTextView noticeView;

    private LinearLayout errorHintLayout;
    private TextView hintText;
    private TextView hintText2;

    private SpinnerLoadingDialog loadingDialog;
    private InviteCodeDialog invCodeDialog;

    /**
     * True when the launching intent's SourceActivity extra is "Login"; onCreate then skips
     * reLogin and starts a pull-to-refresh directly.
     */
    private boolean fromLogin = false;

    /**
     * Handler on the background looper. It is null when onCreate returned early for a logged-out
     * user and after onDestroy, and every place that posts to it checks for null first.
     */
    private SceneHandler loopHandler;
    private Looper looper;
    /**
     * Set by the first Get_Game_Scene response so that later refreshes do not start a second
     * polling chain.
     */
    private boolean loopStarted = false;
    /**
     * Written on the UI thread by onPause and onResume, and read on the background looper by
     * runLoopCall.
     */
    private boolean loopPaused = false;

    //Enter Game Scene
    private ApiEndpoints.ApiMethod currentRequestType;
    /**
     * This field and the ones down to racingTimeout are captured by enterScene from the chosen
     * scene, then read back by the Enter_Game_Scene branch to fill the SceneCarListActivity
     * intent.
     */
    private String sceneId = "";
    private String sceneRule = "";
    private String eagleEyesJson = "";
    private int minPlayers = 0;
    private TextView signInButton;
    AlertDialog signInDialog;
    /**
     * Kept in step with the button text by updateSignInButton; it gates both the sign-in click and
     * the Query_And_SignIn branch.
     */
    private boolean signedInToday = false;
    private int speedLimit = 0;
    private int limitTime;
    private int racingType;
    private int racingLaps;
    private int racingTimeout;
    /**
     * Set by onSceneClick. checkInvCode, the M1checkInvCode branch and the Enter_Game_Scene branch
     * all read it, so they assume a scene was clicked first.
     */
    private GameSceneBean selectedScene;
    private String selectedRule;
    /**
     * The code last sent by checkInvCode, persisted only when the server accepts it.
     */
    private String invCode = "";

    private TextView topRightText;
    private ShapeableImageView headImage;


    /**
     * These overrides configure BaseActivity: the title bar is shown, back is disabled, the screen
     * is full screen with a light status bar, and the title is empty.
     */
    @Override
    public boolean isTitleBarHidden() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isStatusBarLight() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return "";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_scene);

        // A logged-out user leaves before the list, handler and views exist; the null checks in
        // onDestroy cover this path.
        if (!NetUtils.isLoggedIn()) {
            ToastUtils.showToast("登录过期，需要您进行重新登录授权！");
            goToLogin();
            return;
        }

        sceneList = new ArrayList<>();
        // Scene responses are parsed on this background thread rather than on the UI thread;
        // onDestroy quits its looper.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        loopHandler = new SceneHandler(thread.getLooper());

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("SourceActivity")) {
                if (intent.getStringExtra("SourceActivity").equals("Login")) {
                    fromLogin = true;
                }
            }
        }
        sceneRecycler = findViewById(R.id.game_scene_gridview);
        // Horizontal layout, so scenes scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        sceneRecycler.setLayoutManager(layoutManager);
        sceneAdapter = new GameSceneAdapter(this, sceneList);
        sceneRecycler.setAdapter(sceneAdapter);

        refreshLayout = findViewById(R.id.scene_list_refreshLayout);
        // Set before the header below is created; being static, it is shared by every
        // ClassicsHeader instance.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.header_refreshing);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        //将头部元素设置进刷新控件
        refreshLayout.setRefreshHeader(classicsHeader);
        // Every pull-to-refresh reloads all of the home-screen data through requestSceneData, not
        // only the scene list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestSceneData();
            }
        });

        noticeView = findViewById(R.id.carlist_system_notice);
        // The marquee scrolls in a loop; its text is filled later by showSystemNotice.
        noticeView.setLoop(true)
                .setSpeed(3.0F)
                .setItemMarginRight(0)
                .init()
                .start();

        errorHintLayout = findViewById(R.id.error_hint_layout);
        ImageView hintImage = findViewById(R.id.hint_img);
        hintText = findViewById(R.id.hint_text);
        hintText2 = findViewById(R.id.hint_text2);

        signInButton = findViewById(R.id.game_scene_sign_in);
        signInButton.setOnClickListener(this);
        topRightText = findViewById(R.id.top_custom_right_text);
        topRightText.setVisibility(View.VISIBLE);
        headImage = findViewById(R.id.game_scene_head_img);
        headImage.setOnClickListener(this);

        // Shows the head image cached under "_m" at once; the Get_UserInfo response later stores a
        // fresh URL there and loads it again.
        String headImgUrl = AppUtils.getPref("_m", "");
        NetUtils.loadHeadImage(headImage, headImgUrl, this);

        loopStarted = false;

        // A direct launch must first re-authenticate. reLogin ends in loginFinishHandler, which
        // calls requestSceneData because currentRequestType is Get_Game_Scene. A launch from login
        // skips this and reaches the refresh listener through autoRefresh.
        if (!fromLogin) {
            showLoading("");
            currentRequestType = ApiEndpoints.ApiMethod.Get_Game_Scene;
            reLogin();
        } else {
            refreshLayout.autoRefresh();
        }

        initTitleBar();

        initStatusBar();

        // The home screen, once logged in, asks whether a newer version of the app exists.
        checkUpdate();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing removes no queued messages; runLoopCall keeps rescheduling every 3000 ms but
        // sends no request while the flag is set.
        setLoopPaused(true);
    }

    @Override
    public void onRestart() {
        // Only the coin count is refreshed here; the scene list resumes updating through polling
        // once onResume clears the pause flag.
        super.onRestart();

        if (!NetUtils.isLoggedIn()) {
            ToastUtils.showToast("登录过期，需要您进行重新登录授权！");
            goToLogin();
            return;
        }

        requestAccountData();
    }

    @Override
    public void onResume() {
        super.onResume();
        setLoopPaused(false);
    }

    @Override
    public void onDestroy() {
        // Removing the three scene message kinds and quitting the looper ends the polling chain.
        // Nulling loopHandler makes late HTTP callbacks and the schedulers drop their messages
        // instead of posting to a stopped looper.
        super.onDestroy();
        //移除
        if (loopHandler != null) {
            loopHandler.removeMessages(ApiEndpoints.ApiMethod.Get_Game_Scene.ordinal());
            loopHandler.removeMessages(ApiEndpoints.ApiMethod.Get_Game_SceneLoop.ordinal());
            loopHandler.removeMessages(ApiEndpoints.ApiMethod.Get_Game_SceneLoopCall.ordinal());
            looper.quit();
        }
        looper = null;
        loopHandler = null;

        dismissLoading();
        // Open dialogs are closed here, because a dialog still showing when its activity is
        // destroyed leaks its window.
        if (signInDialog != null) {
            if (signInDialog.isShowing()) {
                signInDialog.dismiss();
            }
            signInDialog = null;
        }
        dismissInvCodeDialog();

        if (sceneAdapter != null) {
            // The rule dialog belongs to the adapter, so it is closed and cleared through the
            // adapter's field.
            Dialog ruleDialog = sceneAdapter.ruleDialog;
            if (ruleDialog != null) {
                if (ruleDialog.isShowing()) {
                    ruleDialog.dismiss();
                }
                sceneAdapter.ruleDialog = null;
            }
        }
    }


    @Override
    public void handleUiMessage(Message msg) {
        // Runs on the UI thread and dispatches on msg.what, which holds an ApiMethod ordinal. For
        // scene loads, sceneList was already merged by the runnable posted before this message, so
        // only the views are updated here.
        if (msg.what == ApiEndpoints.ApiMethod.Get_Game_Scene.ordinal()) {
            // Closes the spinner from the direct-launch path. On failure the hint replaces the
            // list, and finishRefresh ends either a manual pull or an autoRefresh.
            dismissLoading();
            LoopCallLocalResult result = (LoopCallLocalResult) msg.obj;
            if (result.isSuccess()) {
                refreshSceneView();
            } else {
                ToastUtils.showToast(result.getErrorMsg());
                showErrorHint(true, AppUtils.errorText(result.getErrorCode(), "请稍后刷新查看！"), "");
            }

            refreshLayout.finishRefresh();
        } else if (msg.what == ApiEndpoints.ApiMethod.Get_Game_SceneLoop.ordinal()) {
            LoopCallLocalResult result = (LoopCallLocalResult) msg.obj;
            if (result.isSuccess()) {
                refreshSceneView();
            } else {
                showErrorHint(true, AppUtils.errorText(result.getErrorCode(), "请稍后刷新查看！"), "");
            }
        } else if (msg.what == ApiEndpoints.ApiMethod.SystemNotice.ordinal()) {
            RequestResult requestResult = (RequestResult) msg.obj;

            // -9999 remains when the request itself failed, and -9998 when the body did not parse
            // into the bean. Every response branch and parseSceneList use this same pair of codes.
            int errorCode = -9999;
            SystemNoticeResBean resBean = null;
            if (AppUtils.isRequestOk(requestResult)) {
                Type type = new TypeToken<SystemNoticeResBean>() {
                }.getType();
                resBean = JsonUtils.fromJson(requestResult.resultStr, type);
                if (resBean != null) {
                    errorCode = AppUtils.parseStatus(resBean.getStatus());
                } else {
                    errorCode = -9998;
                }
            }

            // When isLoginValid rejects the code, the marquee keeps its previous text.
            if (AppUtils.isLoginValid(errorCode)) {
                String errorMsg = AppUtils.errorText(errorCode, "");
                // An empty message from AppUtils.errorText(errorCode, "") is treated as success.
                if (TextUtils.isEmpty(errorMsg)) {
                    showSystemNotice(true, resBean.getData());
                } else {
                    showSystemNotice(false, null);
                }
            }
        } else if (msg.what == ApiEndpoints.ApiMethod.Enter_Game_Scene.ordinal()) {
            dismissLoading();
            RequestResult requestResult = (RequestResult) msg.obj;

            int errorCode = -9999;
            BaseResBean resBean = null;
            if (AppUtils.isRequestOk(requestResult)) {
                resBean = JsonUtils.fromJson(requestResult.resultStr, BaseResBean.class);
                if (resBean != null) {
                    errorCode = AppUtils.parseStatus(resBean.getStatus());
                } else {
                    errorCode = -9998;
                }
            }

            if (AppUtils.isLoginValid(errorCode)) {
                String errorMsg = AppUtils.errorText(errorCode, "");
                if (TextUtils.isEmpty(errorMsg)) {
                    //进场成功,跳转到选车页面
                    Intent carList = new Intent(this, SceneCarListActivity.class);
                    carList.putExtra("GameSceneID", sceneId);
                    carList.putExtra("GameSceneRule", sceneRule);
                    carList.putExtra("EagleEyesJson", eagleEyesJson);
                    carList.putExtra("MinPlayers", minPlayers);
                    carList.putExtra("SceneSpeedLimit", speedLimit);
                    carList.putExtra("LimitTime", limitTime);
                    carList.putExtra("RacingType", racingType);
                    carList.putExtra("RacingLaps", racingLaps);
                    carList.putExtra("RacingTimeout", racingTimeout);
                    carList.putExtra("SceneName", selectedScene.getName());
                    startActivity(carList);
                } else {
                    ToastUtils.showToast(errorMsg);
                }
            }
        } else if (msg.what == ApiEndpoints.ApiMethod.Query_SignIn.ordinal()) {
            parseSignInStatus((RequestResult) msg.obj);

        } else if (msg.what == ApiEndpoints.ApiMethod.Query_And_SignIn.ordinal()) {
            // The query result is applied first, so signedInToday reflects the server before the
            // code decides whether to sign in. The spinner from requestSignInStatus(true) stays up
            // until the SignIn response or the already-signed branch.
            parseSignInStatus((RequestResult) msg.obj);

            //After Query SignIn Status
            if (!signedInToday) {
                //还没有签到，则直接签到
                GeneralReqBean requestBean = UserDao.getGeneralRequest();
                if (requestBean == null) {
                    goToLogin();
                    return;
                }

                SignInReqBean reqBean = new SignInReqBean(requestBean);
                long now = System.currentTimeMillis();
                // The sign-in time is formatted with the pattern yyyyMMddHHmmss, which gives 14
                // digits.
                String nowStr = AppUtils.formatDate(new Date(now), "yyyyMMddHHmmss");
                reqBean.setSignInTime(nowStr);

                String jsonString = JsonUtils.toJson(reqBean);
                HttpRequest httpRequest = HttpRequestFactory.create(2);
                String url = ApiEndpoints.getBaseUrl() + "/signIn/signIn";
                httpRequest.postAsync(url, jsonString, new SceneResultCallback(ApiEndpoints.ApiMethod.SignIn));

            } else {
                dismissLoading();
                ToastUtils.showToast("今天已经签过了，明天再来吧！");
            }

        } else if (msg.what == ApiEndpoints.ApiMethod.SignIn.ordinal()) {
            dismissLoading();
            RequestResult requestResult = (RequestResult) msg.obj;

            int errorCode = -9999;
            SignInResBean resBean = null;
            if (AppUtils.isRequestOk(requestResult)) {
                resBean = JsonUtils.fromJson(requestResult.resultStr, SignInResBean.class);
                if (resBean != null) {
                    errorCode = AppUtils.parseStatus(resBean.getStatus());
                } else {
                    errorCode = -9998;
                }
            }

            if (AppUtils.isLoginValid(errorCode)) {
                String errorMsg = AppUtils.errorText(errorCode, "");
                if (TextUtils.isEmpty(errorMsg)) {
                    // The reward dialog is kept in signInDialog so that onDestroy can close it.
                    // requestAccountData follows so that the coin count in the top-right text
                    // reflects the reward.
                    updateSignInButton(true);
                    if (resBean != null) {
                        int coin = resBean.getReward();
                        AlertDialog.Builder builder = new AlertDialog.Builder(GameSceneActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("签到成功\n" + "本次签到获得 " + coin + " 金币奖励");
                        DialogInterface.OnClickListener clickListener = new GameSceneDialogClick(this);
                        builder.setPositiveButton("确定", clickListener);
                        signInDialog = builder.show();
                    }
                    //同时需要更新金币
                    requestAccountData();
                } else {
                    ToastUtils.showToast(errorMsg);
                }
            }

        } else if (msg.what == ApiEndpoints.ApiMethod.Get_UserAccount.ordinal()) {
            RequestResult requestResult = (RequestResult) msg.obj;
            int errorCode = -9999;
            UserAccountResBean resBean = null;
            if (AppUtils.isRequestOk(requestResult)) {
                resBean = JsonUtils.fromJson(requestResult.resultStr, UserAccountResBean.class);
                if (resBean != null) {
                    errorCode = AppUtils.parseStatus(resBean.getStatus());
                } else {
                    errorCode = -9998;
                }
            }

            if (AppUtils.isLoginValid(errorCode)) {
                String errorMsg = AppUtils.errorText(errorCode, "");
                if (TextUtils.isEmpty(errorMsg)) {
                    // On an error text the balance view is hidden rather than left showing an old
                    // number.
                    showCoinCount(true, resBean.getHgcoin());
                } else {
                    showCoinCount(false, 0);
                }
            }

        } else if (msg.what == ApiEndpoints.ApiMethod.Get_UserInfo.ordinal()) {
            RequestResult requestResult = (RequestResult) msg.obj;
            int errorCode = -9999;
            UserInfoResBean resBean = null;
            if (AppUtils.isRequestOk(requestResult)) {
                resBean = JsonUtils.fromJson(requestResult.resultStr, UserInfoResBean.class);
                if (resBean != null) {
                    errorCode = AppUtils.parseStatus(resBean.getStatus());
                } else {
                    errorCode = -9998;
                }
            }

            // Unlike the other branches, a rejected login here calls reLogin. loginFinishHandler
            // then reloads everything only if currentRequestType is still Get_Game_Scene.
            if (AppUtils.isLoginValid(errorCode)) {
                String errorMsg = AppUtils.errorText(errorCode, "");
                if (TextUtils.isEmpty(errorMsg)) {
                    UserInfoBean userInfoBean = resBean.getData();
                    // The URL is cached under "_m", which is what onCreate reads for the image
                    // shown at start-up.
                    AppUtils.putPref("_m", userInfoBean.getHeadImgUrl());
                    NetUtils.loadHeadImage(headImage, userInfoBean.getHeadImgUrl(), GameSceneActivity.this);
                }
            } else {
                //登录过期
                reLogin();
            }

        } else if (msg.what == ApiEndpoints.ApiMethod.M1checkInvCode.ordinal()) {
            dismissLoading();
            RequestResult requestResult = (RequestResult) msg.obj;

            int errorCode = -9999;
            BaseResBean resBean = null;
            if (AppUtils.isRequestOk(requestResult)) {
                resBean = JsonUtils.fromJson(requestResult.resultStr, BaseResBean.class);
                if (resBean != null) {
                    errorCode = AppUtils.parseStatus(resBean.getStatus());
                } else {
                    errorCode = -9998;
                }
            }

            if (AppUtils.isLoginValid(errorCode)) {
                String errorMsg = AppUtils.errorText(errorCode, "");
                if (TextUtils.isEmpty(errorMsg)) {
                    dismissInvCodeDialog();
                    //记录该场邀请码
                    AppUtils.putPref("_q", selectedScene.getId());
                    AppUtils.putPref("_o", invCode);
                    long now = System.currentTimeMillis();
                    SharedPreferences.Editor editor = TheApp.appContext.getSharedPreferences("eggamer",
                            Context.MODE_PRIVATE).edit();
                    editor.putLong("_p", now);
                    // commit writes synchronously, so the time is saved before enterScene starts.
                    editor.commit();

                    // enterScene shows its own spinner; the spinner for this check was already
                    // closed at the top of the branch.
                    enterScene(selectedScene, selectedRule);
                } else {
                    // A server message takes precedence over the generic error text. The cached
                    // values are cleared so the next click on this scene asks for a code again. If
                    // the dialog is still open, showInvCodeDialog keeps it rather than stacking a
                    // new one.
                    if (resBean != null && !TextUtils.isEmpty(resBean.getMsg())) {
                        ToastUtils.showToast(resBean.getMsg());
                    } else {
                        ToastUtils.showToast(errorMsg);
                    }
                    AppUtils.putPref("_q", "");
                    AppUtils.putPref("_o", "");
                    AppUtils.putPref("_p", "");

                    showInvCodeDialog();
                }
            }
        }
    }

    @Override
    public void loginFinishHandler(boolean success, String message) {
        if (success) {
            // Only a pending scene load resumes after login. currentRequestType is set in onCreate
            // and by a scene load that needs login.
            if (currentRequestType == ApiEndpoints.ApiMethod.Get_Game_Scene) {
                requestSceneData();
            }
        } else {
            // Both the spinner and the refresh header are stopped so a failed login does not leave
            // the screen busy; an empty message shows nothing more.
            dismissLoading();
            refreshLayout.finishRefresh();

            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showToast(message);
                showErrorHint(true, message, "");
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        // The head image opens the user center. Sign-in uses requestSignInStatus(true), so the
        // server is asked first and the sign-in is skipped if it was already done today.
        switch (v.getId()) {
            case R.id.game_scene_head_img:
                openUserCenter();
                break;
            case R.id.game_scene_sign_in:
                if (!signedInToday) {
                    requestSignInStatus(true);
                } else {
                    ToastUtils.showToast("今天已经签过了，明天再来吧！");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Runs on the HandlerThread looper and handles the three scene message kinds; UI work goes
     * back through sendUiMessage and the runnable posted by parseSceneList.
     */
    class SceneHandler extends Handler {
        //与该Looper关联的
        public SceneHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ApiEndpoints.ApiMethod.Get_Game_Scene.ordinal()) {
                //Do the First Request
                RequestResult requestResult = (RequestResult) msg.obj;
                LoopCallLocalResult result = parseSceneList(requestResult);
                // A need-login result stops here without a UI message, so the spinner stays until
                // loginFinishHandler runs.
                if (result.isNeedLogin()) {
                    currentRequestType = ApiEndpoints.ApiMethod.Get_Game_Scene;
                    reLogin();
                    return;
                }
                sendUiMessage(obtainUiMessage(ApiEndpoints.ApiMethod.Get_Game_Scene, result), 0L);

                // Pull-to-refresh also arrives here as Get_Game_Scene. Without this flag each
                // refresh would start another chain, and two chains would poll twice as often.
                if (!loopStarted) {
                    loopStarted = true;
                    scheduleLoopCallDelayed();
                }
            } else if (msg.what == ApiEndpoints.ApiMethod.Get_Game_SceneLoop.ordinal()) {
                //Do the loop request
                RequestResult requestResult = (RequestResult) msg.obj;
                LoopCallLocalResult result = parseSceneList(requestResult);

                // A need-login poll is skipped without any UI change, but the chain continues
                // below.
                if (!result.isNeedLogin()) {
                    sendUiMessage(obtainUiMessage(ApiEndpoints.ApiMethod.Get_Game_SceneLoop, result), 0L);
                }

                // Rescheduling only after a response leaves at most one poll request open in this
                // chain; the next poll starts 3000 ms after this response, not on a fixed clock.
                scheduleLoopCallDelayed();
            } else if (msg.what == ApiEndpoints.ApiMethod.Get_Game_SceneLoopCall.ordinal()) {
                runLoopCall();
            }
        }
    }

    /**
     * Runs on the background looper. It merges the response into sceneList in place, on the UI
     * thread, so the adapter keeps the same list instance. Merging is by position, not by id: with 5 old and 3
     * new items, indices 4 and 3 are removed and 0..2 are merged. With 2 old and 4 new items, 0..1
     * are merged and 2..3 are appended.
     */
    private LoopCallLocalResult parseSceneList(RequestResult requestResult) {
        LoopCallLocalResult result = new LoopCallLocalResult();
        SceneListResBean resBean = null;
        int errorCode = -9999;
        if (AppUtils.isRequestOk(requestResult)) {
            Type type = new TypeToken<SceneListResBean>() {
            }.getType();
            resBean = JsonUtils.fromJson(requestResult.resultStr, type);

            if (resBean != null) {
                errorCode = AppUtils.parseStatus(resBean.getStatus());
            } else {
                errorCode = -9998;
            }
        }
        // The error code is recorded on every path so the UI branch can build its hint with
        // errorText.
        result.setErrorCode(errorCode);
        // A code that fails isLoginValid becomes needLogin. SceneHandler then calls reLogin for
        // the first load, and skips the UI update for a poll.
        if (AppUtils.isLoginValid(errorCode)) {
            // As in handleUiMessage, an empty text from errorText marks success; otherwise the
            // text becomes the error message the UI branch may show.
            String errorMsg = AppUtils.errorText(errorCode, "请稍后重试！");
            if (TextUtils.isEmpty(errorMsg)) {
                //网络正常，数据请求成功
                ArrayList<GameSceneBean> receiveData = resBean.getData();

                // The adapter reads sceneList on the UI thread, so the merge runs there too, before
                // the UI message posted below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int newSize = receiveData.size();
                        int oldSize = sceneList.size();

                        // Removing from the highest index down keeps the lower indices valid while
                        // the loop runs.
                        if (oldSize > newSize) {
                            //Remove the over size old-data
                            for (int i = oldSize - 1; i >= newSize; i--) {
                                sceneList.remove(i);
                            }
                        }

                        for (int i = 0; i < receiveData.size(); i++) {
                            GameSceneBean newBean = receiveData.get(i);
                            // Each incoming bean has calculateShow applied before it is merged or
                            // appended.
                            newBean.calculateShow();

                            if (sceneList.size() > i) {
                                //更新赛程
                                GameSceneBean oldBean = sceneList.get(i);
                                // mergeScene updates the existing object in place, so the adapter
                                // keeps the same item instances at unchanged positions.
                                oldBean.mergeScene(newBean);
                            } else {
                                //新的赛程
                                sceneList.add(newBean);
                            }
                        }
                    }
                });

                // Success here means only that the response was good; the merge itself runs later
                // on the UI thread.
                result.setSuccess(true);
            } else {
                //正常返回数据,但是是错误返回
                //返回错误时,只更新提示语
                //转换数据为Failed,然后由UI线程更新界面
                result.setSuccess(false);
                result.setErrorMsg(errorMsg);
            }
        } else {
            //服务器返回的错误
            result.setNeedLogin(true);
        }
        return result;
    }

    public boolean isLoopPaused() {
        return loopPaused;
    }

    public void setLoopPaused(boolean loopPaused) {
        this.loopPaused = loopPaused;
    }

    /**
     * Called on the background looper for each LoopCall message. While paused it only reschedules,
     * so after onResume the next poll happens within 3000 ms and no new chain starts. A null
     * request bean sends the user to login and ends the chain, because nothing is rescheduled.
     */
    private void runLoopCall() {
        //Re-PostDelay
        if (isLoopPaused()) {
            scheduleLoopCall();
            return;
        }
        GeneralReqBean requestBean = UserDao.getGeneralRequest();
        if (requestBean == null) {
            goToLogin();
            return;
        }

        String jsonString = JsonUtils.toJson(requestBean);
        HttpRequest httpRequest = HttpRequestFactory.create(2);
        String url = ApiEndpoints.getGameScenesUrl();
        // The response returns as Get_Game_SceneLoop through SceneResultCallback, and SceneHandler
        // then schedules the next LoopCall.
        httpRequest.postAsync(url, jsonString, new SceneResultCallback(ApiEndpoints.ApiMethod.Get_Game_SceneLoop));
    }


    /**
     * Both schedulers post the same 3000 ms message. After onDestroy loopHandler is null, so
     * nothing more is posted.
     */
    private void scheduleLoopCall() {
        // Reading the field once into a local keeps the null check and the send on the same
        // object, even if onDestroy clears the field in between.
        Handler handler = this.loopHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(ApiEndpoints.ApiMethod.Get_Game_SceneLoopCall.ordinal(), 3000);
        }
    }


    private void scheduleLoopCallDelayed() {
        Handler handler = this.loopHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(ApiEndpoints.ApiMethod.Get_Game_SceneLoopCall.ordinal(), 3000);
        }
    }

    /**
     * With andSignIn the spinner is shown and the Query_And_SignIn branch signs in if needed;
     * without it the response only updates the button.
     */
    private void requestSignInStatus(boolean andSignIn) {
        GeneralReqBean requestBean = UserDao.getGeneralRequest();
        if (requestBean == null) {
            goToLogin();
            return;
        }

        SignInReqBean reqBean = new SignInReqBean(requestBean);
        long now = System.currentTimeMillis();
        String nowStr = AppUtils.formatDate(new Date(now), "yyyyMMddHHmmss");
        reqBean.setSignInTime(nowStr);

        String jsonString = JsonUtils.toJson(reqBean);
        HttpRequest httpRequest = HttpRequestFactory.create(2);
        String url = ApiEndpoints.getBaseUrl() + "/signIn/querySignInResult";
        ApiEndpoints.ApiMethod method = ApiEndpoints.ApiMethod.Query_SignIn;
        if (andSignIn) {
            showLoading("");
            method = ApiEndpoints.ApiMethod.Query_And_SignIn;
        }
        httpRequest.postAsync(url, jsonString, new SceneResultCallback(method));
    }


    /**
     * The scene's settings are stored in fields before the request, because the Enter_Game_Scene
     * branch builds the intent from them. A null request bean returns before anything is stored or
     * the spinner is shown.
     */
    public void enterScene(GameSceneBean gameSceneBean, String rule) {
        GeneralReqBean requestBean = UserDao.getGeneralRequest();
        if (requestBean == null) {
            goToLogin();
            return;
        }
        sceneId = gameSceneBean.getId();
        sceneRule = rule;
        eagleEyesJson = gameSceneBean.getEagleEyesJson();
        minPlayers = gameSceneBean.getMinPlayers();
        speedLimit = gameSceneBean.getSpeedLevel();
        limitTime = gameSceneBean.getLimitTime();
        racingType = gameSceneBean.getRacingType();
        racingLaps = gameSceneBean.getRacingLaps();
        racingTimeout = gameSceneBean.getRacingTimeout();

        showLoading("");
        SceneInfoReqBean reqBean = new SceneInfoReqBean(requestBean);
        reqBean.setSceneId(gameSceneBean.getId());

        String jsonString = JsonUtils.toJson(reqBean);
        HttpRequest httpRequest = HttpRequestFactory.create(2);
        String url = ApiEndpoints.getBaseUrl() + "/gameScene/enterScene";
        httpRequest.postAsync(url, jsonString, new SceneResultCallback(ApiEndpoints.ApiMethod.Enter_Game_Scene));
    }


    /**
     * Called from requestSceneData, from onRestart and after a successful sign-in; the
     * Get_UserAccount branch shows or hides the coin count.
     */
    private void requestAccountData() {
        GeneralReqBean requestBean = UserDao.getGeneralRequest();
        if (requestBean == null) {
            goToLogin();
            return;
        }

        String jsonString = JsonUtils.toJson(requestBean);
        HttpRequest httpRequest = HttpRequestFactory.create(2);
        String url = ApiEndpoints.getBaseUrl() + "/user/getAccountData";
        httpRequest.postAsync(url, jsonString, new SceneResultCallback(ApiEndpoints.ApiMethod.Get_UserAccount));
    }


    //Re-Login Callback
    private void requestSceneData() {
        // Sends five separate requests: scene list, system notice, sign-in status without signing
        // in, account data and user info. Each one reads the request bean again, so a missing bean
        // reaches goToLogin once per request.
        GeneralReqBean requestBean = UserDao.getGeneralRequest();
        if (requestBean == null) {
            goToLogin();
        } else {
            String jsonString = JsonUtils.toJson(requestBean);
            HttpRequest httpRequest = HttpRequestFactory.create(2);
            String url = ApiEndpoints.getBaseUrl() + "/gameScene/getGameScenes";
            // Only this callback type is routed to loopHandler; its first response also starts the
            // polling chain.
            httpRequest.postAsync(url, jsonString, new SceneResultCallback(ApiEndpoints.ApiMethod.Get_Game_Scene));
        }

        requestBean = UserDao.getGeneralRequest();
        if (requestBean == null) {
            goToLogin();
        } else {
            SystemNoticeReqBean reqBean = new SystemNoticeReqBean(requestBean);
            // The notice request always uses this fixed area value.
            reqBean.setArea("江西");

            String jsonString = JsonUtils.toJson(reqBean);
            HttpRequest httpRequest = HttpRequestFactory.create(2);
            String url = ApiEndpoints.getBaseUrl() + "/user/getSysAppNotice";
            httpRequest.postAsync(url, jsonString, new SceneResultCallback(ApiEndpoints.ApiMethod.SystemNotice));
        }

        requestSignInStatus(false);
        requestAccountData();

        //用户信息获取
        requestBean = UserDao.getGeneralRequest();
        if (requestBean == null) {
            goToLogin();
        } else {
            String jsonString = JsonUtils.toJson(requestBean);
            HttpRequest httpRequest = HttpRequestFactory.create(2);
            String url = ApiEndpoints.getBaseUrl() + "/user/getUserInfo";
            httpRequest.postAsync(url, jsonString, new SceneResultCallback(ApiEndpoints.ApiMethod.Get_UserInfo));
        }
    }


    /**
     * Each call creates a new dialog, and loadingDialog keeps only the latest one. Each response
     * branch that follows a showLoading calls dismissLoading.
     */
    private void showLoading(String message) {
        loadingDialog = new SpinnerLoadingDialog(this, message, 0);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * The flag and the button text change together, so the click check in onViewClick matches what
     * the user sees.
     */
    private void updateSignInButton(boolean signed) {
        signedInToday = signed;
        if (signedInToday) {
            signInButton.setText("今日已签");
        } else {
            signInButton.setText("签到领奖");
        }
    }

    /**
     * The count is shown as plain text, for example 120 becomes "120".
     */
    private void showCoinCount(boolean success, int count) {
        if (success) {
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setText(count + "");
        } else {
            topRightText.setVisibility(View.GONE);
        }
    }

    /**
     * Each notice becomes area + race + "，" + title + tab + notice: area "A", race "B", title "T"
     * and notice "N" give "AB，T\tN". A null or empty list shows a placeholder, and a failure shows
     * a failure line instead.
     */
    private void showSystemNotice(boolean success, ArrayList<SystemNoticeBean> noticeBean) {
        //系统公告信息
        ArrayList<String> noticeList = new ArrayList<String>();

        if (success) {
            if (noticeBean == null || noticeBean.size() == 0) {
                noticeList.add("暂无系统公告");
            } else {
                for (SystemNoticeBean bean : noticeBean) {
                    String notice = bean.getArea() + bean.getRace()
                            + "，" + bean.getTitle()
                            + "\t" + bean.getNotice();
                    noticeList.add(notice);
                }
            }
        } else {
            noticeList.add("系统公告获取失败，请刷新后查看！");
        }

        noticeView.setTextList(noticeList);
    }

    /**
     * notifyDataSetChanged rebinds every item, because the merge records no changed ranges.
     */
    private void refreshSceneView() {
        if (sceneList.size() == 0) {
            showErrorHint(true, "暂时没有体验场！先休息一下吧！", "");
        } else {
            showErrorHint(false, "", "");
        }

        if (sceneAdapter != null) {
            sceneAdapter.notifyDataSetChanged();
        }
    }


    /**
     * show=true shows the hint layout and hides the list. message2 is only set when non-empty,
     * so earlier text is kept otherwise.
     */
    private void showErrorHint(boolean show, String message, String message2) {
        if (show) {
            if (errorHintLayout != null) {
                errorHintLayout.setVisibility(View.VISIBLE);
            }
            if (sceneRecycler != null) {
                sceneRecycler.setVisibility(View.GONE);
            }
            if (hintText != null) {
                hintText.setText(message);
            }
            if (hintText2 != null && !TextUtils.isEmpty(message2)) {
                hintText2.setText(message2);
            }
        } else {
            if (errorHintLayout != null) {
                errorHintLayout.setVisibility(View.GONE);
            }
            if (sceneRecycler != null) {
                sceneRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scenes with checkInvCode 0 are entered directly. Others need a code, which is reused without
     * the dialog when the same scene's code was accepted within the last hour.
     */
    public void onSceneClick(GameSceneBean bean, String rule) {
        selectedScene = bean;
        selectedRule = rule;

        boolean needInvite = false;
        if (selectedScene.getCheckInvCode() != 0) {
            needInvite = true;

            //检查该场观察邀请码是否正确
            String invCodeSceneId = AppUtils.getPref("_q", "");
            if (!TextUtils.isEmpty(invCodeSceneId) && invCodeSceneId.equals(selectedScene.getId())) {
                //该VIP体验场有进入过
                String invCode = AppUtils.getPref("_o", "");

                SharedPreferences preferences = TheApp.appContext.
                        getSharedPreferences("eggamer", Context.MODE_PRIVATE);
                long checkTime = preferences.getLong("_p", 0);

                //一小时内验证过的邀请码直接复用
                if (!TextUtils.isEmpty(invCode) && Math.abs(System.currentTimeMillis() - checkTime) <= 60 * 60 * 1000) {
                    needInvite = false;

                    // The cached code is still sent to the server; if it is rejected, the
                    // M1checkInvCode branch clears the cache and shows the dialog.
                    checkInvCode(invCode);
                }
            }
            if (needInvite) {
                showInvCodeDialog();
            }
        } else {
            enterScene(selectedScene, selectedRule);
        }
    }

    /**
     * Uses selectedScene's id, so it relies on onSceneClick having run first. The code is kept in
     * invCode so the success branch can persist exactly what was sent.
     */
    public void checkInvCode(String invCode) {
        this.invCode = invCode;
        //进入邀请码检验
        GeneralReqBean requestBean = UserDao.getGeneralRequest();
        if (requestBean == null) {
            goToLogin();
            return;
        }

        showLoading("");
        GameM1CheckInvCodeReqBean reqBean = new GameM1CheckInvCodeReqBean(requestBean);
        reqBean.setSceneId(selectedScene.getId());
        reqBean.setInvCode(invCode);

        String jsonString = JsonUtils.toJson(reqBean);
        HttpRequest httpRequest = HttpRequestFactory.create(2);
        String url = ApiEndpoints.getBaseUrl() + "/m1/m1checkInvCode";
        httpRequest.postAsync(url, jsonString, new SceneResultCallback(ApiEndpoints.ApiMethod.M1checkInvCode));
    }

    private void showInvCodeDialog() {
        // A new dialog is built only when none is on screen, so a failed check while the dialog is
        // open leaves that dialog in place.
        boolean needShow = false;
        if (invCodeDialog == null) {
            needShow = true;
        } else {
            if (invCodeDialog.dialog == null || !invCodeDialog.dialog.isShowing()) {
                needShow = true;
            } else {
                needShow = false;
            }
        }
        if (needShow) {
            invCodeDialog = new InviteCodeDialog(GameSceneActivity.this);
            InviteCodeDialog codeDialog = invCodeDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(codeDialog.context);
            View view = LayoutInflater.from(codeDialog.context).inflate(R.layout.diaolog_check_inccaode, null);
            codeDialog.codeEdit = view.findViewById(R.id.check_inccode_edit);
            builder.setTitle(codeDialog.title);
            builder.setView(view);
            builder.setMessage(codeDialog.message);
            builder.setPositiveButton(codeDialog.positiveText, null);
            builder.setNegativeButton(codeDialog.negativeText, null);
            // With both settings off, neither the back key nor a touch outside closes the dialog.
            builder.setCancelable(false);
            codeDialog.dialog = builder.create();
            codeDialog.dialog.setCanceledOnTouchOutside(false);
            codeDialog.dialog.show();
            //确定按钮自行处理点击，校验通过前不关闭对话框
            codeDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    codeDialog.new ButtonClickListener(DialogInterface.BUTTON_POSITIVE));
        }
    }

    private void dismissInvCodeDialog() {
        // The field is cleared only when a showing dialog is dismissed. A dialog that is already
        // closed stays referenced, and showInvCodeDialog replaces it on its next call.
        if (invCodeDialog != null) {
            boolean needDismiss = false;
            if (invCodeDialog.dialog == null) {
                needDismiss = false;
            } else {
                if (invCodeDialog.dialog.isShowing()) {
                    needDismiss = true;
                }
            }

            if (needDismiss && invCodeDialog.dialog != null && invCodeDialog.dialog.isShowing()) {
                invCodeDialog.dialog.dismiss();
                invCodeDialog = null;
            }
        }
    }

    /**
     * signinFlag 1 means signed and 0 means not signed. Any other value, or a failed response,
     * leaves the button and signedInToday unchanged.
     */
    private void parseSignInStatus(RequestResult requestResult) {
        int errorCode = -9999;
        QuerySignResBean resBean = null;
        if (AppUtils.isRequestOk(requestResult)) {
            resBean = JsonUtils.fromJson(requestResult.resultStr, QuerySignResBean.class);
            if (resBean != null) {
                errorCode = AppUtils.parseStatus(resBean.getStatus());
            } else {
                errorCode = -9998;
            }
        }

        if (AppUtils.isLoginValid(errorCode)) {
            String errorMsg = AppUtils.errorText(errorCode, "");
            if (TextUtils.isEmpty(errorMsg)) {
                int signed = resBean.getData().getSigninFlag();
                if (signed == 1) {
                    updateSignInButton(true);
                } else if (signed == 0) {
                    //没有签到
                    updateSignInButton(false);
                }
            }
        }
    }


    /**
     * The tag given at construction decides where the result is delivered.
     */
    class SceneResultCallback implements HttpResultListener {

        private ApiEndpoints.ApiMethod requestType;

        public SceneResultCallback(ApiEndpoints.ApiMethod type) {
            requestType = type;
        }

        @Override
        public void onHttpResult(RequestResult requestResult) {
            // Scene-list results go to the background handler for parsing and merging, and are
            // dropped once loopHandler is null after onDestroy. All other results go to
            // handleUiMessage.
            if (requestType == ApiEndpoints.ApiMethod.Get_Game_Scene || requestType == ApiEndpoints.ApiMethod.Get_Game_SceneLoop
                    || requestType == ApiEndpoints.ApiMethod.Get_Game_SceneLoopCall) {
                Handler handler = GameSceneActivity.this.loopHandler;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(requestType.ordinal(), requestResult));
                }
            } else {
                sendUiMessage(obtainUiMessage(requestType, requestResult), 0L);
            }
        }
    }
}
