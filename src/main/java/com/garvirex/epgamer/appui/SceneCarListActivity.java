/*
 * Shows the cars of one game scene, keeps that list current by polling, and sends the user on to
 * the control screen once a car's channel is locked. onCreate reads the scene settings from the
 * intent, starts a background HandlerThread whose CarListHandler parses car-list responses, and
 * triggers a pull-to-refresh that sends the first list request. List responses reach the worker
 * thread through HttpResultCallback. A successful parse merges cars into the shared cars list on
 * the UI thread and posts a result that handleLoopMessage turns into view updates; other responses
 * are posted with postUiMessage for handleLoopMessage. Picking a car runs enterScene, then
 * requestChannelLock, then startControlActivity, and when login has expired pendingRequest records
 * which request onLoginFinished should replay.
 */
package com.garvirex.epgamer.appui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import c.b.k.AppUtils;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.LoopCallLocalResult;
import com.garvirex.epgamer.bean.SystemNoticeBean;
import com.garvirex.epgamer.bean.ToyCarBean;
import com.garvirex.epgamer.bean.request.ChannelLockBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.SceneInfoReqBean;
import com.garvirex.epgamer.bean.response.BaseResBean;
import com.garvirex.epgamer.bean.response.EnterSceneRewardResBean;
import com.garvirex.epgamer.bean.response.OnlineUserCountBean;
import com.garvirex.epgamer.bean.response.SceneInfoResBean;
import com.garvirex.epgamer.bean.response.SystemNoticeResBean;
import com.garvirex.epgamer.bean.response.UserAccountResBean;
import com.garvirex.epgamer.customview.MarqueeTextView;
import com.garvirex.epgamer.qx.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.game.dialog.MessageDialog;
import app.game.dialog.SpinnerLoadingDialog;
import app.http.RequestResult;
import app.scene.DivisionRequest;
import app.util.NetUtils;
import app.util.ApiEndpoints;
import app.util.ApiEndpoints.ApiMethod;
import app.util.ToastUtils;
import app.util.GameDivisionHolder;
import app.util.JsonUtils;
import app.util.LoopScheduler;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.scene.QuitSceneRequest;
import app.localdb.dao.UserDao;
import app.gamescene.ToyCarListAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 进入场景 --》车辆列表
 */
public class SceneCarListActivity extends BaseActivity implements ToyCarListAdapter.Host {

    /**
     * Used as the name of the worker HandlerThread created in onCreate.
     */
    public final String tag = SceneCarListActivity.class.getSimpleName();

    /**
     * Shown in place of carListView by updateCarListVisibility when the list is empty or a list
     * request fails.
     */
    public LinearLayout carListHintLayout;
    public TextView hintText, hintText2;
    public ListView carListView;
    /**
     * Created by enterScene for the lock flow and cleared by dismissLoading, which sets it back to
     * null so repeated dismiss calls do nothing.
     */
    public SpinnerLoadingDialog loadingDialog;
    /**
     * Holds the entry-reward dialog built in handleLoopMessage so onDestroy can dismiss it.
     */
    public MessageDialog rewardDialog;

    /**
     * Pull-to-refresh container; its listener sends the full Get_CarList request, and autoRefresh
     * is how code starts that request.
     */
    public RefreshLayout refreshLayout;
    //顶部栏
    //在线人数label
    public TextView onlineText;
    //在线人数
    public TextView onlineCountText;
    //右侧标题
    public TextView rightText;
    //右侧排行榜图标
    public GifImageView rankingGif;

    /**
     * Scrolling notice bar; it starts with the scene rule text from the intent and is replaced by
     * updateSystemNotice.
     */
    public MarqueeTextView systemNoticeView;

    /**
     * Looper of the worker thread, kept so onDestroy can quit it.
     */
    public Looper handlerLooper;
    /**
     * Worker-thread handler for list parsing and the polling timer; it is null before onCreate
     * passes the login check and after onDestroy, and the senders in this class check for null.
     */
    public CarListHandler loopHandler;

    /**
     * The same list object is handed to the adapter in onCreate; parseCarListResponse only changes
     * it in place on the UI thread, so the adapter never needs a new list.
     */
    public List<ToyCarBean> cars;
    public ToyCarListAdapter carAdapter;
    /**
     * Background request run by a LoopScheduler created with 2000; it is paused in onPause,
     * resumed in onResume and stopped in onDestroy.
     */
    public DivisionRequest loopRequest;

    /*---- 车辆信息 ----*/
    public String channelNo = "";
    /**
     * These car fields are set by enterScene for the car the user picked, then read by
     * requestChannelLock, startControlActivity and the replay in onLoginFinished.
     */
    public String carVin = "";
    public String originalVin = "";
    public int carModel = 0;
    /*   ---- END ----   */

    /*---- 输入参数 ----*/
    /*是否从登录页面跳转过来*/
    public boolean fromLogin = false;
    //用于标识：从进入场景页面第一次加载车辆列表的标记位。
    public boolean firstLoadDone = false;
    /**
     * Set by refreshCarList and cleared only by a full Get_CarList update, which then calls the
     * adapter's finishTrySeeRefresh; polling updates leave it set.
     */
    public boolean refreshPending = false;
    /**
     * Written on the UI thread by onPause and onResume, and read on the worker thread by
     * requestCarListLoop to skip requests while the screen is hidden.
     */
    public boolean paused = false;

    /**
     * Sent in every list request and passed on to the ranking and control screens.
     */
    public String sceneId = "";
    public String sceneRule = "";
    /**
     * Passed unchanged from the intent to ControlUI.
     */
    public String eagleEyesJson = "";
    /**
     * Forced to at least 1 in onCreate; ControlUI gets ScenePlayType true only when it is above 1.
     */
    public int minPlayers;
    public int sceneType;
    public int speedLimit = 0;
    /**
     * Overwritten by each successful list parse. A value of 1 shows the ranking icon, 2 shows the
     * scene state text, and startControlActivity sets it to 3 when sceneType is 8.
     */
    public int gameMode = 0;
    /**
     * Written from the worker thread while parsing and shown by updateCarListUi.
     */
    public int onlineUserNum;
    public String sceneStateText = "";
    public String sceneName = "";
    public int racingType;
    public int racingLaps;
    public int racingTimeout;
    /**
     * Forced to 3 in onCreate when the extra is missing or not positive.
     */
    public int limitTime;
    /**
     * The last lock request; startControlActivity reads its user ID, token and channel number, so
     * requestChannelLock must have filled it first.
     */
    public ChannelLockBean channelLock;

    public String sceneCarImgUrl = "";
    /**
     * When true, the list parse replaces the server's cars with one built-in car, and a
     * channel-lock error text is ignored.
     */
    public boolean testMode = false;
    /**
     * Kept so the dialog's cancel button and onDestroy can dismiss it.
     */
    public AlertDialog coinsDialog;

    /**
     * Set before the login check in requestCarList and requestChannelLock, so onLoginFinished
     * knows which request to repeat after a new login.
     */
    public ApiMethod pendingRequest;


    /**
     * Delay in milliseconds between one polling response and the next polling request.
     */
    private static final int SEND_Duration = 3000;
    /**
     * Runs on the worker thread. A Get_CarList message parses a full refresh, posts it to the UI
     * and, on the first pass that needs no login, starts the polling chain. A Get_CarListLoop
     * message parses a poll and then schedules the next Get_CarListLoopCall. A Get_CarListLoopCall
     * message sends the next poll request. Later Get_CarList messages return early, so manual
     * refreshes never start a second chain.
     */
    public class CarListHandler extends Handler{

        public CarListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if( msg.what == ApiMethod.Get_CarList.ordinal() ){
                RequestResult res = (RequestResult) msg.obj;
                LoopCallLocalResult result = parseCarListResponse(res);

                // A login failure returns before firstLoadDone is set, so a later refresh can
                // still start polling.
                if( result.isNeedLogin() ){
                    onNeedLogin();
                    return;
                }
                postUiMessage(buildMessage(ApiMethod.Get_CarList, result), 0L);
                //轮询只在第一次加载后启动
                if (firstLoadDone)
                    return;
                // Only this first pass falls through to scheduleNextLoop below.
                firstLoadDone = true;

            }else if(msg.what == ApiMethod.Get_CarListLoop.ordinal() ){

                RequestResult res = (RequestResult)msg.obj;
                LoopCallLocalResult result = parseCarListResponse(res);

                // A poll that needs login posts nothing, but the chain is still rescheduled below.
                if( !result.isNeedLogin() ){
                    postUiMessage(buildMessage(ApiMethod.Get_CarListLoop, result), 0L);
                }

            }else{
                // The poll request is sent without rescheduling; the next delay is queued when its
                // response comes back as Get_CarListLoop.
                if(msg.what == ApiMethod.Get_CarListLoopCall.ordinal() ){
                    requestCarListLoop(SceneCarListActivity.this);
                }
                return;
            }
            scheduleNextLoop(SceneCarListActivity.this);
        }
    }

    /**
     * Queues the next poll tick SEND_Duration (3000 ms) later on the worker handler; after
     * onDestroy the handler is null and nothing is queued.
     */
    public static void scheduleNextLoop(SceneCarListActivity activity){
        Handler handler = activity.loopHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(ApiMethod.Get_CarListLoopCall.ordinal(), SEND_Duration);
        }
    }

    /**
     * Runs on the worker thread for each poll tick. While paused it only re-queues the tick, so
     * the chain idles every 3000 ms without network traffic and sends again on the first tick
     * after onResume.
     */
    public static void requestCarListLoop(SceneCarListActivity activity){
        if( activity.isPaused() ){
            //正处于暂停状态，不请求，重新调度即可
            activity.scheduleLoopCall();
            return;
        }

        // A null request bean means there is no valid login; the chain ends here because nothing
        // is rescheduled.
        GeneralReqBean reqBean = UserDao.getGeneralRequest();
        if( reqBean == null ){
            //登录已过期，需要重新通过登录页面获取token
            activity.onLoginExpired();
            return;
        }

        SceneInfoReqBean request = new SceneInfoReqBean(reqBean);
        request.setSceneId(activity.sceneId);
        String jsonStr = JsonUtils.toJson(request);

        // The response comes back as Get_CarListLoop and HttpResultCallback routes it to the
        // worker handler.
        HttpRequestFactory.create(2).send(ApiEndpoints.getSceneInfoUrl(), jsonStr, activity.new HttpResultCallback(ApiMethod.Get_CarListLoop));
    }

    /**
     * Called from the pull-to-refresh listener, so every refresh, including autoRefresh, sends a
     * full Get_CarList request.
     */
    public static void reloadCarList(SceneCarListActivity activity){
        activity.requestCarList();
    }

    /**
     * Called from the recharge button of the insufficient-coins dialog.
     */
    public static void onRechargeConfirmed(SceneCarListActivity activity){
        activity.openSubmitOrder();
    }

    /**
     * Asks the server to lock the picked car's channel for this user. An empty channelNo ends the
     * flow with a toast and closes the loading dialog. The response is handled in the Channel_Lock
     * branch of handleLoopMessage, which opens ControlUI on success.
     */
    public final void requestChannelLock(){

        if(TextUtils.isEmpty(channelNo)){
            dismissLoading();
            showToast("数据通道异常！请刷新后重试！");
            return;
        }

        // Kept in the field because startControlActivity later reads its user ID and token.
        channelLock = UserDao.getChannelLockRequest();
        pendingRequest = ApiMethod.Channel_Lock;
        if( channelLock == null ){
            //登录已过期，需要重新通过登录页面获取token
            onLoginExpired();
            return;
        }
        channelLock.setChannelNo(channelNo);
        String jsonStr = JsonUtils.toJson(channelLock);

        HttpRequestFactory.create(2).send(ApiEndpoints.getBaseUrl() + "/user/lockChannel", jsonStr, new HttpResultCallback(ApiMethod.Channel_Lock));

    }

    /**
     * Sends the full scene-info request; its response is parsed on the worker thread as
     * Get_CarList.
     */
    public final void requestCarList(){
        GeneralReqBean reqBean = UserDao.getGeneralRequest();
        pendingRequest = ApiMethod.Get_CarList;
        if( reqBean == null ){
            onLoginExpired();
            return;
        }

        SceneInfoReqBean request = new SceneInfoReqBean(reqBean);
        request.setSceneId(sceneId);
        String jsonStr = JsonUtils.toJson(request);

        HttpRequestFactory.create(2).send(ApiEndpoints.getBaseUrl()+"/gameScene/getSceneInfo", jsonStr, new HttpResultCallback(ApiMethod.Get_CarList));
    }

    @Override
    public String getTitleText() {
        // Falls back to the fixed title when the intent carried no scene name.
        if( !TextUtils.isEmpty(sceneName) )
            return sceneName;
        return "车辆列表";
    }

    @Override
    public boolean isTitleBarHidden() {
        return false;
    }

    @Override
    public boolean isCustomTitle() {
        return true;
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }

    @Override
    public boolean isRightButtonHidden() {
        return false;
    }

    @Override
    public void onViewClick(View view) {
        // Only the ranking icon is handled; it gets this listener after a successful Get_CarList
        // load while gameMode is 1.
        if (view.getId() == R.id.top_custom_right_gif) {
            Intent intent = new Intent(this, RankingListActivity.class);
            intent.putExtra("GameMode", gameMode);
            intent.putExtra("GameSceneId", sceneId);
            // For racing types that NetUtils.isMidType accepts, the ranking screen also gets the
            // value stored under the preference key _n.
            if (NetUtils.isMidType(racingType))
                intent.putExtra("GameId", AppUtils.getPref("_n", ""));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The quit request is queued after the normal back handling, so leaving by back also tells
        // the server the user left the scene.
        super.onBackPressed();
        onExitScene();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_toycar_list);
        Intent intent = getIntent();

        if( intent != null ){
            if( intent.hasExtra("SourceActivity") && intent.getStringExtra("SourceActivity").equals("Login") ){
                fromLogin = true;
            }

            // The rule text is read only together with the scene id; without GameSceneID both keep
            // their empty defaults.
            if( intent.hasExtra("GameSceneID") ){
                sceneId = intent.getStringExtra("GameSceneID");
                sceneRule = intent.getStringExtra("GameSceneRule");
            }
            // Each extra replaces its field only when present, so the defaults given to
            // getIntExtra are never used, and a missing extra keeps the field's initial value, 0
            // for the ints.
            eagleEyesJson = intent.hasExtra("EagleEyesJson") ? intent.getStringExtra("EagleEyesJson") : eagleEyesJson;
            minPlayers = intent.hasExtra("MinPlayers") ? intent.getIntExtra("MinPlayers", 1) : minPlayers;
            speedLimit = intent.hasExtra("SceneSpeedLimit") ? intent.getIntExtra("SceneSpeedLimit", 0) : speedLimit;
            limitTime = intent.hasExtra("LimitTime") ? intent.getIntExtra("LimitTime", 3) : limitTime;

            racingType = intent.hasExtra("RacingType") ? intent.getIntExtra("RacingType", 0) : racingType;
            racingLaps = intent.hasExtra("RacingLaps") ? intent.getIntExtra("RacingLaps", 5) : racingLaps;
            racingTimeout = intent.hasExtra("RacingTimeout") ? intent.getIntExtra("RacingTimeout", 10) : racingTimeout;

            sceneName = intent.hasExtra("SceneName") ? intent.getStringExtra("SceneName") : sceneName;

        }
        // Missing or non-positive values are corrected here; for example, no MinPlayers and no
        // LimitTime extras leave 0 and 0, which become 1 and 3.
        minPlayers = minPlayers<=0 ? 1 : minPlayers;
        limitTime = limitTime<=0 ? 3 : limitTime;

        initTitleBar();

        // Returning here skips creating the worker thread, so loopHandler stays null and the null
        // checks elsewhere make polling do nothing.
        if( !NetUtils.isLoggedIn() ){
            ToastUtils.showToast("登录过期，需要您进行重新登录授权！");
            onLoginExpired();
            return;
        }

        cars = new ArrayList<ToyCarBean>();
        // List parsing runs on this background thread so JSON work stays off the UI thread; its
        // looper is quit in onDestroy.
        HandlerThread workThread = new HandlerThread(tag, Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        handlerLooper = workThread.getLooper();
        loopHandler = new CarListHandler(workThread.getLooper());

        // onlineCountText and onlineText below are found by the same view id, so the online-user
        // response and updateCarListUi both write to that one TextView.
        onlineCountText = findViewById(R.id.top_custom_right_text2);
        onlineCountText.setVisibility(View.VISIBLE);

        //修改刷新头文字
        ClassicsHeader.REFRESH_HEADER_REFRESHING = this.getString(R.string.header_refreshing);

        carListView = findViewById(R.id.toycar_list);
        // The adapter gets this activity as its Host, the callback interface this class
        // implements.
        carAdapter = new ToyCarListAdapter(this, cars, carListView);
        carListView.setAdapter(carAdapter);

        carListHintLayout = findViewById(R.id.carlist_hint_layout);
        hintText = findViewById(R.id.hint_text);
        hintText2 = findViewById(R.id.hint_text2);

        refreshLayout = findViewById(R.id.toycar_list_refreshLayout);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                reloadCarList(SceneCarListActivity.this);
            }
        });
        systemNoticeView = findViewById(R.id.carlist_system_notice);
        systemNoticeView.setLoop(true).setSpeed(3.0F).setItemMarginRight(0).init().start();
        ArrayList<String> notices = new ArrayList<String>();
        notices.add(sceneRule);
        systemNoticeView.setTextList(notices);

        onlineText = findViewById(R.id.top_custom_right_text2);
        onlineText.setVisibility(View.VISIBLE);
        rightText = findViewById(R.id.top_custom_right_text);
        if( gameMode == 2 ){
            rightText.setVisibility(View.VISIBLE);
        }

        // The flag is reset before autoRefresh so that the first Get_CarList response starts
        // polling.
        firstLoadDone = false;
        refreshLayout.autoRefresh();

        // The scheduler is not kept, so this request is controlled afterwards only through
        // loopRequest.
        loopRequest = new DivisionRequest(null);
        LoopScheduler loopScheduler = new LoopScheduler(2000);
        loopScheduler.addRequest(loopRequest);
        loopScheduler.startLoop();

        GeneralReqBean reqBean = UserDao.getGeneralRequest();
        if( reqBean == null ){
            onLoginExpired();
            return;
        }
        String jsonStr = JsonUtils.toJson(reqBean);
        // The entry-reward response is posted to the UI side and shown by the
        // Get_EnterScene_Reward branch of handleLoopMessage.
        HttpRequestFactory.create(2).send(ApiEndpoints.getBaseUrl() + "/welfare/getHGCoin", jsonStr,
                new HttpResultCallback(ApiMethod.Get_EnterScene_Reward));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this screen checks login again, because the token can expire while another
        // screen is on top.
        if( !NetUtils.isLoggedIn() ){
            showToast("登录过期，需要您进行重新登录授权！");
            onLoginExpired();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setActive(false);
        // Unpausing lets the next poll tick send a request again.
        setPaused(false);
        if(loopRequest!=null)
            loopRequest.setPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        setActive(true);
        // While paused the polling chain keeps ticking but sends no requests.
        setPaused(true);
        if(loopRequest!=null)
            loopRequest.setPaused(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setDestroyed(true);

        // Pending messages are cleared and the looper is quit, then loopHandler is set to null. Late
        // HTTP callbacks and scheduleLoopCall check for null, so they are dropped instead of
        // reaching a dead thread.
        if( loopHandler != null ){
            loopHandler.removeMessages(ApiMethod.Get_CarList.ordinal());
            loopHandler.removeMessages(ApiMethod.Get_CarListLoop.ordinal());
            loopHandler.removeMessages(ApiMethod.Get_CarListLoopCall.ordinal());
        }
        if( handlerLooper != null )
            handlerLooper.quit();
        handlerLooper = null;
        loopHandler = null;

        // The dialogs are dismissed and their fields cleared so the destroyed activity keeps no
        // open window.
        dismissLoading();
        if( coinsDialog != null ) {
            if (coinsDialog.isShowing())
                coinsDialog.dismiss();
            coinsDialog = null;
        }
        if( rewardDialog != null ){
            Dialog dialog = rewardDialog.dialog;
            if( dialog != null && dialog.isShowing() ){
                if( rewardDialog.dialog != null )
                    rewardDialog.dialog.dismiss();
            }
            rewardDialog = null;
        }

        if (loopRequest!=null){
            loopRequest.stopLoopCall();
        }
    }

    @Override
    public void onExitScene() {
        // The quit request is sent through its own LoopScheduler, created with 1000, before the
        // base class exits the scene.
        QuitSceneRequest quitRequest = new QuitSceneRequest(null, sceneId);
        LoopScheduler loopScheduler = new LoopScheduler(1000);
        loopScheduler.addRequest(quitRequest);
        loopScheduler.startLoop();

        super.onExitScene();
    }

    @Override
    public void onLoginFinished(boolean success, String message) {
        // A new login replays the request recorded in pendingRequest, using the car fields that
        // enterScene saved for the lock and account cases.
        if( success ){
            if( pendingRequest == ApiMethod.Get_CarList ){
                requestCarList();
            }else if( pendingRequest == ApiMethod.Channel_Lock ){
                requestChannelLock();
            }else if( pendingRequest == ApiMethod.Get_UserAccount ){
                enterScene(channelNo, carModel, carVin, sceneCarImgUrl, originalVin, sceneType);
            }

        }else{
            // On failure both the loading dialog and the refresh spinner are stopped, so the
            // screen does not stay busy.
            dismissLoading();
            refreshLayout.finishRefresh();
            if(!TextUtils.isEmpty(message)){
                showToast(message);
            }
        }
    }

    /**
     * Called with true after a successful channel lock, and with false for lock errors 4001 and
     * 4002, where it only refreshes the list. On success it marks the adapter's pendingCar as
     * locked by this user, or redraws the list when there is none, then opens ControlUI with the
     * lock's credentials and the scene settings.
     */
    public final void startControlActivity(boolean success){

        if( success ){
            if( carAdapter != null ) {
                if (carAdapter.pendingCar != null) {
                    carAdapter.pendingCar.setMyLocked(true);
                } else {
                    carAdapter.notifyDataSetChanged();
                }
            }

            Intent intent = new Intent(this, ControlUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("UserID", channelLock.getUserID());
            intent.putExtra("Token", channelLock.getToken());
            intent.putExtra("ChannelNo", channelLock.getChannelNo());
            intent.putExtra("CarModel", carModel);
            intent.putExtra("CarVin", carVin);
            intent.putExtra("OriginalVin", originalVin);
            intent.putExtra("GameSceneID", sceneId);
            intent.putExtra("EagleEyesJson", eagleEyesJson);
            intent.putExtra("ScenePlayType", minPlayers>1);
            intent.putExtra("SceneCarImgUrl", sceneCarImgUrl);
            intent.putExtra("SceneSpeedLimit", speedLimit);
            // This write changes the gameMode field itself, so it stays 3 until the next
            // successful list parse overwrites it.
            if( sceneType == 8 ) gameMode = 3;
            intent.putExtra("GameMode", gameMode);
            intent.putExtra("LimitTime", limitTime);
            intent.putExtra("RacingType", racingType);
            intent.putExtra("RacingLaps", racingLaps);
            intent.putExtra("RacingTimeout", racingTimeout);
            startActivity(intent);

        }else{
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Called on the worker thread. It merges the server list into the existing cars list in place,
     * on the UI thread, so the adapter keeps the same list object. If the old list has 5 cars and
     * the new one has 3, indexes 3 and 4 are removed and 0..2 are merged. If the new list has 7,
     * the first 5 are merged and 2 are appended. An empty new list clears everything.
     */
    public final LoopCallLocalResult parseCarListResponse(RequestResult res){
        // The status is -9999 when the request itself failed, -9998 when the body did not parse,
        // and otherwise the server's status.
        LoopCallLocalResult result = new LoopCallLocalResult();
        SceneInfoResBean resBean;
        int status;
        if( AppUtils.isRequestOk(res) ){
            resBean = JsonUtils.fromJson(res.resultStr, new com.google.gson.reflect.TypeToken<SceneInfoResBean>() {}.getType());
            if( resBean != null ){
                status = AppUtils.parseStatus(resBean.getStatus());
            }else{
                status = -9998;
            }
        }else{
            status = -9999;
            resBean = null;
        }
        result.setErrorCode(status);
        // A status that fails the login check only sets needLogin; the handler decides whether to
        // ask for a new login or ignore it.
        if( AppUtils.isLoginValid(status) ){
            String errStr = AppUtils.errorText(status, "请稍后重试！");
            // An empty error text marks success; any other text becomes the result's error
            // message.
            if( TextUtils.isEmpty(errStr) ){
                // These fields are written here on the worker thread and read later by
                // updateCarListUi on the UI thread.
                onlineUserNum = resBean.getData().getOnlineUserNum();
                sceneStateText = NetUtils.getStatusLabel(resBean.getData().getState());
                gameMode = resBean.getData().getGameMode();
                // Test mode swaps the server's cars for one built-in car before the merge.
                if( testMode ){
                    ArrayList<ToyCarBean> testCars = new ArrayList<ToyCarBean>();
                    testCars.add(JsonUtils.fromJson("{\"nickName\":null,\"vin\":\"PC001007\",\"channelNo\":\"HC004071:4071,HiPlay:1007\",\"channelState\":0,\"area\":\"测试区域\",\"race\":\"工厂挑战赛\",\"coordinates\":[0.0,0.0],\"power\":-1,\"tm\":null,\"serverTime\":\"2021-12-10 15:56:39\",\"vipLevel\":1,\"addition\":\"Volt:-1,Resv:-1,Enc:-1,CarModel:MTS_T3,CarType:1,CarActiveArea:0,CarPowerType:3\"}",
                            ToyCarBean.class));
                    resBean.getData().setCars(testCars);
                }
                ArrayList<ToyCarBean> newCars = resBean.getData().getCars();
                // The list view reads cars on the UI thread, so the merge runs there too, before the
                // UI message posted after this parse.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // newSize is reused as the loop counter when the surplus is collected, so
                        // the merge loop below reads newCars.size() again.
                        int newSize = newCars.size();
                        int oldSize = cars.size();
                        //去掉多余的车辆
                        if( oldSize > newSize ){
                            if( newSize != 0 ){
                                ArrayList<ToyCarBean> surplus = new ArrayList<ToyCarBean>();
                                for( ; newSize < oldSize; newSize++ ){
                                    surplus.add(cars.get(newSize));
                                }
                                cars.removeAll(surplus);
                            }else{
                                cars.clear();
                            }
                        }
                        for( int index = 0; index < newCars.size(); index++ ){
                            ToyCarBean car = newCars.get(index);
                            // calculateShow runs on every incoming car before it is merged into an
                            // existing entry or appended.
                            car.calculateShow();
                            if( cars.size() > index ){
                                cars.get(index).mergeCar(car);
                            }else{
                                cars.add(car);
                            }
                        }
                    }
                });
                result.setSuccess(true);
            }else{
                result.setSuccess(false);
                result.setErrorMsg(errStr);
            }
        }else{
            result.setNeedLogin(true);
        }
        return result;
    }

    /**
     * Swaps between the list and the hint layout. hint2 is written only when it is not empty, so
     * an empty value leaves the second hint with its previous text.
     */
    public final void updateCarListVisibility(boolean isEmpty, String hint1, String hint2){
        if( isEmpty ){
            if( carListHintLayout != null ){
                carListHintLayout.setVisibility(View.VISIBLE);
            }
            if( carListView != null ){
                carListView.setVisibility(View.GONE);
            }
            if( hintText != null ){
                hintText.setText(hint1);
            }
            if( hintText2 != null && !TextUtils.isEmpty(hint2) ){
                hintText2.setText(hint2);
            }
        }else{
            if( carListHintLayout != null ){
                carListHintLayout.setVisibility(View.GONE);
            }
            if( carListView != null ){
                carListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the UI thread after the merge. The online label clamps the count: 0 shows 在线：1 and
     * 1500 shows 在线：999+. needUpdateLocalHint is true only for full Get_CarList loads, so only
     * those finish a pending refreshCarList.
     */
    public final void updateCarListUi(boolean needUpdateLocalHint) {

        String onlineStr = "在线：";
        if (onlineUserNum > 999)
            onlineStr += "999+";
        else onlineStr += (onlineUserNum > 0 ? onlineUserNum : 1);
        onlineText.setText(onlineStr);
        if (gameMode == 2) {
            rightText.setText(sceneStateText);
        }
        if (cars.size() == 0) {
            updateCarListVisibility(true, "暂时没有车辆！先休息一下吧！", "");
        } else {
            updateCarListVisibility(false, "", "");
        }

        if (carAdapter != null) {
            carAdapter.notifyDataSetChanged();
        }

        if (refreshPending && needUpdateLocalHint) {
            refreshPending = false;
            if (carAdapter != null) {
                carAdapter.finishTrySeeRefresh();
            }
        }
    }

    /**
     * Each notice becomes one line made of area, race, title and text. A successful response with
     * a null or empty list shows a placeholder, and a failure shows a message asking the user to
     * refresh.
     */
    public final void updateSystemNotice(boolean success, ArrayList<SystemNoticeBean> notices){
        ArrayList<String> noticeList = new ArrayList<String>();
        SystemNoticeBean bean;
        if( success ){
            if( notices == null || notices.size() == 0 ){
                noticeList.add("暂无系统公告");
            }else{
                for( int index = 0; index < notices.size(); index++ ){
                    bean = notices.get(index);
                    String str = bean.getArea() + bean.getRace() + "，" + bean.getTitle() + "：" + bean.getNotice();
                    noticeList.add(str);
                }
            }
        }else{
            noticeList.add("系统公告获取失败，请刷新后查看！");
        }
        systemNoticeView.setTextList(noticeList);
    }

    /**
     * Runs the UI side of each request result, chosen by msg.what matching an ApiMethod ordinal.
     * For the two list types msg.obj is the LoopCallLocalResult already parsed on the worker
     * thread; for the others it is the raw RequestResult, parsed here with the same -9999 and
     * -9998 status codes.
     */
    @Override
    public void handleLoopMessage(Message msg) {
        int status;
        if( msg.what == ApiMethod.Get_CarList.ordinal() ){
            dismissLoading();
            LoopCallLocalResult result = (LoopCallLocalResult) msg.obj;
            if( result.isSuccess() ){
                // The ranking icon is set up on each successful full load while gameMode is 1, and
                // its clicks go to onViewClick.
                if (gameMode == 1) {
                    rankingGif = findViewById(R.id.top_custom_right_gif);
                    rankingGif.setVisibility(View.VISIBLE);
                    rankingGif.setBackgroundResource(R.drawable.ranking_gif);
                    rankingGif.setOnClickListener(this);
                }
                updateCarListUi(true);

            }else{
                showToast(result.getErrorMsg());
                updateCarListVisibility(true, AppUtils.errorText(result.getErrorCode(), "请稍后刷新查看！"), "");
            }
            // Every full load ends the pull-to-refresh spinner, whether it succeeded or not.
            refreshLayout.finishRefresh();

        }else if( msg.what == ApiMethod.Get_CarListLoop.ordinal() ){
            LoopCallLocalResult result = (LoopCallLocalResult) msg.obj;
            if( result.isSuccess() ){
                updateCarListUi(false);
            }else{
                // A failed poll switches to the hint view; the next successful poll switches back
                // to the list.
                updateCarListVisibility(true, AppUtils.errorText(result.getErrorCode(), "请稍后刷新查看！"), "");
            }

        }else if( msg.what == ApiMethod.Channel_Lock.ordinal() ){
            dismissLoading();
            RequestResult res = (RequestResult) msg.obj;
            BaseResBean resBean = null;
            status = -9998;

            if(AppUtils.isRequestOk(res)) {
                resBean = JsonUtils.fromJson(res.resultStr, BaseResBean.class);
                if(resBean!=null)status=AppUtils.parseStatus(resBean.getStatus());
            }else
                status=-9999;

            // An empty error text opens ControlUI; 4001 or 4002 refreshes the list and shows the
            // error; 5010 offers a recharge; any other status shows the error, or the server
            // message followed by the code when the text starts with the unknown-error prefix.
            if( AppUtils.isLoginValid(status) ){
                String errStr = AppUtils.errorText(status);
                // Test mode treats every status that passes the login check as a successful lock.
                if(testMode)errStr="";
                if( TextUtils.isEmpty(errStr) ){
                    startControlActivity(true);
                }else{
                    if( status==4001 || status==4002 ){
                        startControlActivity(false);
                        showToast(errStr);
                    }else{
                        if( status==5010 ){
                            showInsufficientCoinsDialog();
                        }else{
                            if(errStr.startsWith("发生未知错误！")&&!TextUtils.isEmpty(resBean.getMsg())){
                                errStr = resBean.getMsg() + status;
                            }
                            showToast(errStr);
                        }
                    }
                }
                dismissLoading();
            }else{
                onNeedLogin();
            }

        }else if( msg.what == ApiMethod.Get_UserAccount.ordinal() ){
            dismissLoading();
            RequestResult result = (RequestResult) msg.obj;
            UserAccountResBean resBean = null;
            status = -9998;
            if(AppUtils.isRequestOk(result)){
                resBean = JsonUtils.fromJson(result.resultStr, UserAccountResBean.class);
                if(resBean!=null)status=AppUtils.parseStatus(resBean.getStatus());
            }else
                status=-9999;

            // A positive remaining time goes on to the channel lock with the saved car fields,
            // zero or less opens the recharge dialog, and a missing body shows a generic failure
            // toast.
            if(AppUtils.isLoginValid(status)){
                String errStr = AppUtils.errorText(status, "");
                if( TextUtils.isEmpty(errStr) ){
                    if( resBean != null ){
                        int remainingTime = NetUtils.parseIntOrDefault(resBean.getRemainingTime());
                        if( remainingTime > 0 ){
                            requestChannelLock();
                            return;
                        }
                        showInsufficientCoinsDialog();
                        return;
                    }
                    dismissLoading();
                    errStr = "操作失败，请稍后重试！";
                }else{
                    dismissLoading();
                }
                showToast(errStr);
            }else{
                onNeedLogin();
            }

        }else if(msg.what == ApiMethod.getOnlineUsers.ordinal()){
            RequestResult result = (RequestResult) msg.obj;
            BaseResBean resBean = null;
            status = -9998;
            OnlineUserCountBean countBean = null;
            if(AppUtils.isRequestOk(result)){
                resBean = countBean = JsonUtils.fromJson(result.resultStr, OnlineUserCountBean.class);
                if(resBean!=null)status=AppUtils.parseStatus(resBean.getStatus());
            }else
                status=-9999;
            // The count shown is at least 1; for example, 0 is shown as 1 人在线.
            if(AppUtils.isLoginValid(status)&&TextUtils.isEmpty(AppUtils.errorText(status, ""))){
                int count = countBean.getCount();
                count=count<=0?1:count;
                onlineCountText.setText("" + count + " 人在线");
            }

        }else if(msg.what == ApiMethod.SystemNotice.ordinal()){
            RequestResult result = (RequestResult) msg.obj;
            SystemNoticeResBean resBean = null;
            status = -9998;

            if(AppUtils.isRequestOk(result)) {
                resBean = JsonUtils.fromJson(result.resultStr, new com.google.gson.reflect.TypeToken<SystemNoticeResBean>() {
                }.getType());
                if (resBean != null) status = AppUtils.parseStatus(resBean.getStatus());
            }else
                status = -9999;
            // A status that fails the login check leaves the notice bar unchanged.
            if (AppUtils.isLoginValid(status)) {

                if (TextUtils.isEmpty(AppUtils.errorText(status, ""))) {
                    updateSystemNotice(true, resBean.getData());

                } else {
                    updateSystemNotice(false, null);
                }
            }

        }else if( msg.what == ApiMethod.Get_EnterScene_Reward.ordinal() ){
            RequestResult res = (RequestResult) msg.obj;
            EnterSceneRewardResBean resBean = null;
            status = -9998;

            if(AppUtils.isRequestOk(res)) {
                resBean = JsonUtils.fromJson(res.resultStr, EnterSceneRewardResBean.class);
                if( resBean!=null )status=AppUtils.parseStatus(resBean.getStatus());
            }else
                status=-9999;

            // Builds the reward dialog by hand from the MessageDialog's own fields and stores it in
            // rewardDialog, so onDestroy can dismiss it.
            if( AppUtils.isLoginValid(status) && TextUtils.isEmpty(AppUtils.errorText(status, "")) ){
                String rewardMsg = "欢迎您来到游戏，系统已赠送您" + resBean.getHgCoin() + "金币，快来体验吧！";
                rewardDialog = new MessageDialog(this, "提示", rewardMsg, "确定");
                MessageDialog tip = rewardDialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(tip.activity);
                builder.setTitle(tip.title);
                builder.setMessage(tip.message);
                builder.setPositiveButton(tip.confirmText, tip.new DismissClickListener());
                tip.dialog = builder.create();
                if( rewardDialog.dialog != null ){
                    rewardDialog.dialog.show();
                }
            }
        }
    }

    /**
     * The dialog is kept in coinsDialog so that its cancel button and onDestroy can close it; the
     * recharge button opens the order screen through onRechargeConfirmed.
     */
    public final void showInsufficientCoinsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("对不起，您的金币不足了，充值后即可畅快体验！");
        DialogInterface.OnClickListener rechargeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRechargeConfirmed(SceneCarListActivity.this);
            }
        };
        builder.setPositiveButton("去充值", rechargeListener);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                coinsDialog.dismiss();
            }
        };
        builder.setNegativeButton("取消", cancelListener);
        coinsDialog = builder.show();
    }

    /**
     * Clearing the field after dismissing makes later calls do nothing until enterScene creates a
     * new dialog.
     */
    public final void dismissLoading(){
        if( loadingDialog != null ){
            if( loadingDialog.isShowing() ){
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Entry point for picking a car. It refuses while a refresh is running and when the user's
     * division id is not positive. Otherwise it shows the loading dialog, stores the car's details
     * in fields for the later steps and starts the channel lock.
     */
    public void enterScene(String channelNo, int carModel, String carVin, String sceneCarImgUrl, String originalVin, int sceneType){
        if( this.refreshLayout.isRefreshing() ){
            showToast("正在刷新车辆，请稍后操作！");
            return;
        }
        if (GameDivisionHolder.getDivisionId() <= 0) {
            showToast("用户等级获取错误，请尝试重新进入应用！");
            return;
        }
        loadingDialog = new SpinnerLoadingDialog(this, "", 0);
        loadingDialog.show();

        this.channelNo = channelNo;
        this.carModel = carModel;
        this.carVin = carVin;
        this.sceneCarImgUrl = sceneCarImgUrl;
        this.originalVin = originalVin;
        this.sceneType = sceneType;
        requestChannelLock();
    }

    /**
     * With isPending true it opens ControlUI in trial mode, passing only the channel number and
     * the TrySee extra and skipping the channel lock; otherwise it only shows msg.
     */
    public void startTrialControl(boolean isPending, String channelNo, String msg){
        if( isPending ){
            Intent intent = new Intent(this, ControlUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ChannelNo", channelNo);
            intent.putExtra("TrySee", "TrySee");
            startActivity(intent);
        }else{
            ToastUtils.showToast(msg);
        }
    }

    /**
     * Marks the refresh so that the resulting full load calls the adapter's finishTrySeeRefresh,
     * then starts that load through the refresh layout.
     */
    public void refreshCarList(){
        refreshPending = true;
        refreshLayout.autoRefresh();
    }

    public void showToast(String msg){
        ToastUtils.showToast(msg);
    }

    public final void openSubmitOrder(){
        startActivity(new Intent(this, SubmitOrderActivity.class));
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public synchronized void setActive(boolean isActive) {
    }

    public final synchronized void setDestroyed(boolean destroyed) {
    }

    /**
     * Queues the same delayed Get_CarListLoopCall as scheduleNextLoop; requestCarListLoop uses it
     * to keep the chain alive while paused.
     */
    public final void scheduleLoopCall(){
        Handler handler = this.loopHandler;
        if(handler!=null)
            handler.sendEmptyMessageDelayed(ApiMethod.Get_CarListLoopCall.ordinal(), SEND_Duration);
    }

    /**
     * Receives the HTTP results of this screen and routes them by the ApiMethod given at
     * construction. The car-list types go to the worker handler for parsing, and all other types
     * are posted unchanged to the UI side.
     */
    public class HttpResultCallback implements HttpResultListener{

        public ApiMethod requestType;

        public HttpResultCallback(ApiMethod type){
            requestType = type;
        }

        @Override
        public void onHttpResult(RequestResult result) {
            if( requestType == ApiMethod.Get_CarList || requestType == ApiMethod.Get_CarListLoop || requestType == ApiMethod.Get_CarListLoopCall ){
                Handler handler = SceneCarListActivity.this.loopHandler;
                if( handler != null )
                    handler.sendMessage(handler.obtainMessage(requestType.ordinal(), result));
            }else{
                postUiMessage(buildMessage(requestType, result), 0L);
            }
        }
    }


}
