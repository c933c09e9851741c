/*
 * Shows the car list, keeps it current by polling, and locks a car's channel before opening
 * ControlUI. Car-list responses from HttpCallback go to LoopHandler on a background HandlerThread.
 * There parseCarList merges the new cars into the shared cars list on the UI thread, and a result
 * message is passed on to handleResultMessage, which updates the list and the hint; every other
 * response goes straight to handleResultMessage. The first list result starts a self-rescheduling
 * chain: a tick message 3000 ms later sends a poll request, and that request's result schedules
 * the next tick. pendingRequest records the last request so onLoginFinished can resend it after a
 * login. onCreate must create cars and loopHandler before any request goes out, and onDestroy
 * quits the thread and nulls loopHandler so late car-list results are dropped.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import c.b.k.AppUtils;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.bean.LoopCallLocalResult;
import com.garvirex.epgamer.bean.SystemNoticeBean;
import com.garvirex.epgamer.bean.ToyCarBean;
import com.garvirex.epgamer.bean.request.ChannelLockBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.SystemNoticeReqBean;
import com.garvirex.epgamer.bean.response.BaseResBean;
import com.garvirex.epgamer.bean.response.CarListResBean;
import com.garvirex.epgamer.bean.response.OnlineUserCountBean;
import com.garvirex.epgamer.bean.response.SystemNoticeResBean;
import com.garvirex.epgamer.bean.response.UserAccountResBean;
import com.garvirex.epgamer.customview.MarqueeTextView;
import com.garvirex.epgamer.qx.R;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.game.dialog.SpinnerLoadingDialog;
import app.gamescene.ToyCarListAdapter;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.ApiEndpoints.ApiMethod;
import app.util.JsonUtils;
import app.util.NetUtils;
import app.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆列表页面
 */
public class ToyCarListActivity extends BaseActivity implements ToyCarListAdapter.Host {
    /**
     * Also used as the name of the polling HandlerThread created in onCreate.
     */
    public final String TAG = ToyCarListActivity.class.getSimpleName();

    public ListView carListView;
    public ToyCarListAdapter carAdapter;
    public LinearLayout hintLayout;
    public TextView hintText;
    public TextView hintText2;
    public RefreshLayout refreshLayout;
    public MarqueeTextView systemNoticeView;
    public TextView onlineCountText;
    /**
     * Kept so the dialog's cancel button and onDestroy can dismiss the feedback dialog that
     * showFeedbackDialog built.
     */
    public AlertDialog alertDialog;
    /**
     * Holds at most the latest spinner; dismissLoading hides it and sets this back to null, so
     * repeated dismiss calls do nothing.
     */
    public SpinnerLoadingDialog loadingDialog;

    /**
     * True only when the launching intent's "SourceActivity" extra equals "Login"; onCreate then
     * refreshes directly instead of starting a login first.
     */
    public boolean fromLogin = false;
    /**
     * Set by refreshCarList() and cleared only when a Get_CarList result succeeds, which then
     * calls finishTrySeeRefresh; poll results and failed refreshes leave it set.
     */
    public boolean refreshPending = false;

    /**
     * Filled by requestChannelLock; openControlUI reads its user ID, token and channel for the
     * ControlUI extras, so a Channel_Lock success needs this set.
     */
    public ChannelLockBean channelLock;
    /**
     * The same instance is handed to the adapter in onCreate and is only changed in place by the
     * merge in parseCarList, so notifyDataSetChanged sees the merged content.
     */
    public List<ToyCarBean> cars;
    /**
     * Set together with carModel by startCarLock; both are read again when onLoginFinished retries
     * the lock and when openControlUI builds its intent.
     */
    public String channelNo = "";
    public int carModel = 0;
    /**
     * The request to resend after a successful login; onLoginFinished acts on Get_CarList,
     * Channel_Lock and Get_UserAccount and ignores any other value.
     */
    public ApiMethod pendingRequest;

    /**
     * Read and written on the loop thread after each Get_CarList result; it makes sure only the
     * first result starts the polling chain.
     */
    public boolean firstLoadDone = false;

    // #region 轮询拉取车辆列表相关功能

    /**
     * 页面是否处于后台 true后台中，false可见
     */
    public boolean isPaused = false;
    /**
     * Null until onCreate builds it and again after onDestroy; every user copies it to a local and
     * checks for null before posting.
     */
    public LoopHandler loopHandler;
    /**
     * Kept only so onDestroy can quit the polling thread.
     */
    public Looper handlerLooper;


    /**
     * 请求游戏房间列表（车辆列表）<br>
     */
    public final void requestCarList() {
        GeneralReqBean request = UserDao.getGeneralRequest();
        // Set before the login check so that, if login is needed, onLoginFinished calls this
        // method again.
        pendingRequest = ApiMethod.Get_CarList;
        if (request == null) {
            toLoginPage();
        } else {
            String json = JsonUtils.toJson(request);

            // The Get_CarList type makes HttpCallback route the response to the loop thread, where
            // LoopHandler parses it and may start polling.
            HttpRequestFactory.create(2).request(ApiEndpoints.getBaseUrl() + "/user/getCarList", json, new HttpCallback(ApiMethod.Get_CarList));
        }

        // 车辆列表的同时，一起获取系统消息通知并放入系统消息模块中
        GeneralReqBean request2 = UserDao.getGeneralRequest();
        if (request2 == null) {
            toLoginPage();
            return;
        }
        // The area sent with the notice request is fixed here rather than taken from the user.
        String area = "北京";
        SystemNoticeReqBean systemReq = new SystemNoticeReqBean(request2);
        systemReq.setArea(area);
        String json2 = JsonUtils.toJson(systemReq);
        HttpRequestFactory.create(2).request(ApiEndpoints.getBaseUrl() + "/user/getSysAppNotice", json2, new HttpCallback(ApiMethod.SystemNotice));
    }

    /**
     * 轮询请求游戏房间列表（车辆列表）
     */
    public static void requestCarListLoop(ToyCarListActivity activity) {
        // 若当前页面处于切后台状态则，不进行后续请求操作，仅延时再次调度
        if (activity.isPaused()) {
            // While paused no request is sent, but the next tick is still scheduled, so polling
            // resumes within 3 s after onResume clears the flag.
            activity.scheduleLoopCallDelayed();
            return;
        }

        GeneralReqBean request = UserDao.getGeneralRequest();
        if (request == null) {
            // Returning here schedules no further tick, so the polling chain stops on this path.
            activity.toLoginPage();
            return;
        }
        String json = JsonUtils.toJson(request);

        // Tagged Get_CarListLoop, so LoopHandler schedules the next tick whatever this response
        // holds.
        HttpRequestFactory.create(2).request(ApiEndpoints.getCarListUrl(), json, activity.new HttpCallback(ApiMethod.Get_CarListLoop));
    }

    /**
     * 发送轮询消息，设延时3秒轮询请求车辆列表，以此达到每三秒动态更新列表的效果
     */
    public static void scheduleCarListLoop(ToyCarListActivity activity) {
        Handler handler = activity.loopHandler;
        if (handler != null) {
            // The message carries no object; its what value brings LoopHandler back to
            // requestCarListLoop. The gap between two polls is therefore 3 s plus the request's
            // own time.
            handler.sendEmptyMessageDelayed(ApiMethod.Get_CarListLoopCall.ordinal(), 3000L);
        }
    }

    /**
     * Static forwarders used by LoopHandler, the refresh listener and the dialog button to call
     * the instance methods.
     */
    public static LoopCallLocalResult parseCarListFor(ToyCarListActivity activity, RequestResult result) {
        return activity.parseCarList(result);
    }

    public static void requestCarListFor(ToyCarListActivity activity) {
        activity.requestCarList();
    }

    public static void openFeedbackPageFor(ToyCarListActivity activity) {
        activity.openFeedbackPage();
    }

    /**
     * 延时3秒发车辆列表轮询请求
     */
    public final void scheduleLoopCallDelayed() {
        // Same posting as scheduleCarListLoop; the null check covers ticks after onDestroy has
        // cleared the handler.
        Handler handler = loopHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(ApiMethod.Get_CarListLoopCall.ordinal(), 3000L);
        }
    }

    /**
     * 解析车辆列表内容<br>
     * 按位置合并到已保存的车辆列表中，多余的车辆移除，新增的车辆追加到列表中
     *
     * @param result 请求结果
     * @return 解析结果
     */
    public final LoopCallLocalResult parseCarList(RequestResult result) {
        // Runs on the loop thread. Error code -9999 marks a request that did not succeed, -9998 a
        // body that could not be parsed, and otherwise the parsed status is used. The returned
        // result tells the caller to re-login, report an error, or show the list.
        final Type resType = new TypeToken<CarListResBean>() {
        }.getType();

        LoopCallLocalResult resultObj = new LoopCallLocalResult();

        CarListResBean resObj;
        int netError;

        if (AppUtils.isRequestOk(result)) {
            resObj = JsonUtils.fromJson(result.resultStr, resType);
            if (resObj != null) {
                netError = AppUtils.parseStatus(resObj.getStatus());
            } else {
                netError = -9998;
            }
        } else {
            netError = -9999;
            resObj = null;
        }
        resultObj.setErrorCode(netError);

        if (AppUtils.isLoginValid(netError)) {
            String errorMsg = AppUtils.errorText(netError, "请稍后重试！");
            // An empty error text from AppUtils.errorText counts as success; any other text is
            // stored as the error message.
            if (TextUtils.isEmpty(errorMsg)) { // status == 0
                ArrayList<ToyCarBean> newCars = resObj.getCars();
                // The list view reads cars on the UI thread, so the merge runs there too, before the
                // result message posted after this parse.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int newSize = newCars.size();
                        int oldSize = cars.size();
                        // 移除多余的车辆
                        for (; newSize < oldSize; oldSize--) {
                            cars.remove(oldSize - 1);
                        }
                        for (int i = 0; i < newCars.size(); i++) {
                            ToyCarBean car = newCars.get(i);
                            // calculateShow runs on every incoming car before it is merged into
                            // the saved car or appended.
                            car.calculateShow();
                            if (cars.size() > i) {
                                // Merging into the existing object at the same position keeps the
                                // instance the adapter already holds rather than replacing it.
                                cars.get(i).mergeCar(car);
                            } else {
                                cars.add(car);
                            }
                        }
                    }
                });
                resultObj.setSuccess(true);
            } else {
                resultObj.setSuccess(false);
                resultObj.setErrorMsg(errorMsg);
            }
        } else {
            // No error code handling happens here; LoopHandler sees needLogin and starts a login
            // or skips the result.
            resultObj.setNeedLogin(true);
        }

        return resultObj;
    }

    /**
     * 请求数据通道锁定<br>
     */
    public final void requestChannelLock() {
        // Without a channel the lock is refused; the loading dialog shown by startCarLock is not
        // dismissed on this path.
        if (TextUtils.isEmpty(channelNo)) {
            showToast("数据通道异常！请刷新后重试！");
            return;
        }

        channelLock = UserDao.getChannelLockRequest();
        // Set before the login check so onLoginFinished resends the lock after a login.
        pendingRequest = ApiMethod.Channel_Lock;

        if (channelLock == null) {
            toLoginPage();
            return;
        }

        // The channel set here is read back by openControlUI for the "ChannelNo" extra.
        channelLock.setChannelNo(channelNo);
        String url = ApiEndpoints.getBaseUrl() + "/user/lockChannel";
        String json = JsonUtils.toJson(channelLock);

        // Channel_Lock is not a car-list type, so the response goes straight to
        // handleResultMessage.
        HttpRequestFactory.create(2).request(url, json, new HttpCallback(ApiMethod.Channel_Lock));
    }

    /**
     * 开始锁定车辆
     *
     * @param channelNo 通道号
     * @param carModel  车辆ModelID
     */
    public void startCarLock(String channelNo, int carModel) {
        // A lock is not started while the pull-to-refresh is running.
        if (refreshLayout.isRefreshing()) {
            showToast("正在刷新车辆，请稍后操作！");
            return;
        }
        loadingDialog = new SpinnerLoadingDialog(this, "", 0);
        loadingDialog.show();

        // Stored before the request so a login retry and the ControlUI intent use the same channel
        // and model.
        this.channelNo = channelNo;
        this.carModel = carModel;

        requestChannelLock();
    }

    /** Play in the list's row: locks the car's channel (the adapter's name for startCarLock). */
    public void enterScene(String channelNo, int carModel, String carVin, String sceneCarImgUrl, String originalVin, int sceneType) {
        // carVin, sceneCarImgUrl, originalVin and sceneType are not used here.
        startCarLock(channelNo, carModel);
    }

    /** Try in the list's row: reloads the list, then the adapter looks for the car again. */
    public void refreshCarList() {
        // autoRefresh fires the refresh listener, which calls requestCarList. When that result
        // succeeds, refreshCarList(true) sees this flag and calls finishTrySeeRefresh on the
        // adapter.
        refreshPending = true;
        refreshLayout.autoRefresh();
    }

    /** The preview of a car's video: ControlUI with its channel only. */
    public void startTrialControl(boolean isPending, String channelNo, String msg) {
        // When isPending is true, ControlUI starts with only the channel and the "TrySee" extra,
        // without the user ID, token or car model that openControlUI passes. Otherwise msg is
        // shown as a toast.
        if (isPending) {
            Intent intent = new Intent(this, ControlUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ChannelNo", channelNo);
            intent.putExtra("TrySee", "TrySee");
            startActivity(intent);
        } else {
            showToast(msg);
        }
    }
    // #endregion

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public boolean isBackAllowed() {
        return true;
    }

    @Override
    public boolean shouldShowTitleBar() {
        return false;
    }

    @Override // 当前页面中要显示在活动标题内容
    public String getTitleText() {
        return "车辆列表";
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public void onUserIconClicked() {
        // The user icon found in onCreate sends its clicks to this activity.
        startActivity(new Intent(this, UserActivity.class));
    }

    /**
     * 登录事件结果处理<br>
     *
     * @param success 处理结果
     * @param message 描述信息
     */
    @Override
    public void onLoginFinished(boolean success, String message) {
        // Get_UserAccount restarts the whole lock through startCarLock, which opens a new loading
        // dialog, rather than calling requestChannelLock directly.
        if (success) {
            if (pendingRequest == ApiMethod.Get_CarList) {
                requestCarList();
            } else if (pendingRequest == ApiMethod.Channel_Lock) {
                requestChannelLock();
            } else if (pendingRequest == ApiMethod.Get_UserAccount) {
                startCarLock(channelNo, carModel);
            }
        } else {
            // On failure the spinner and refresh animation are stopped whichever request was
            // pending; an empty message shows no toast.
            dismissLoading();
            refreshLayout.finishRefresh();
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toycar_list);

        initTitleView();

        // Returning here leaves cars and loopHandler null, so no later code in this method may
        // run.
        if (!NetUtils.isLoggedIn()) {
            ToastUtils.showToast("登录过期，需要您进行重新登录授权！");
            toLoginPage();
            return;
        }

        // 初始化车辆数据
        cars = new ArrayList<>();

        // [刷新车辆列表轮询]开启线程
        HandlerThread loopThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        loopThread.start();
        handlerLooper = loopThread.getLooper();
        loopHandler = new LoopHandler(loopThread.getLooper());

        onlineCountText = findViewById(R.id.top_custom_left_text);
        onlineCountText.setVisibility(View.VISIBLE);
        View userIcon = findViewById(R.id.top_custom_right_img);
        userIcon.setVisibility(View.VISIBLE);
        userIcon.setOnClickListener(this);

        // 刷新控件
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.header_refreshing);

        carListView = findViewById(R.id.toycar_list);
        carAdapter = new ToyCarListAdapter<>(this, cars, carListView);
        carListView.setAdapter(carAdapter);

        // The header scrolls with the list, so adapter positions shift by one relative to ListView
        // positions.
        View headerView = LayoutInflater.from(TheApp.appContext).inflate(R.layout.toycar_list_header, null);
        carListView.addHeaderView(headerView);

        hintLayout = findViewById(R.id.carlist_hint_layout);
        hintText = findViewById(R.id.hint_text);
        hintText2 = findViewById(R.id.hint_text2);

        refreshLayout = findViewById(R.id.toycar_list_refreshLayout);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(header);
        // Every pull-to-refresh resends both the list and the notice requests through
        // requestCarList.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ToyCarListActivity.requestCarListFor(ToyCarListActivity.this);
            }
        });

        systemNoticeView = findViewById(R.id.carlist_system_notice);
        systemNoticeView.setLoop(true).setSpeed(3.0F).setItemMarginRight(0).init().start();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("SourceActivity")) {
            final String intentValue = intent.getStringExtra("SourceActivity");
            if (intentValue.equals("Login")) {
                fromLogin = true;
            }
        }
        // 重置首次载入标记
        firstLoadDone = false;
        // A fresh start logs in first, with pendingRequest set so onLoginFinished then calls
        // requestCarList. Arriving from login skips that and refreshes directly.
        if (!fromLogin) {
            showLoading("");
            pendingRequest = ApiMethod.Get_CarList;

            startLogin();
        } else {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onViewClicked(final View v) {
    }

    /**
     * Runs on the polling thread. Get_CarList and Get_CarListLoop messages carry a RequestResult
     * to parse, and Get_CarListLoopCall is the empty delayed tick that sends the next poll.
     */
    public class LoopHandler extends Handler {
        public LoopHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == ApiMethod.Get_CarList.ordinal()) {
                RequestResult result = (RequestResult) msg.obj;
                LoopCallLocalResult loopResult = parseCarListFor(ToyCarListActivity.this, result);

                // 需要重新登录
                if (loopResult.isNeedLogin()) {
                    ToyCarListActivity.this.startLogin();
                    return;
                }

                Message resultMsg = ToyCarListActivity.this.obtainResultMessage(ApiMethod.Get_CarList, loopResult);
                ToyCarListActivity.this.sendResultMessage(resultMsg, 0L);

                // 仅首次载入时开启轮询
                if (firstLoadDone) {
                    return;
                }
                firstLoadDone = true;
                scheduleCarListLoop(ToyCarListActivity.this);
            } else if (msg.what == ApiMethod.Get_CarListLoop.ordinal()) {
                RequestResult result = (RequestResult) msg.obj;
                LoopCallLocalResult loopResult = parseCarListFor(ToyCarListActivity.this, result);
                // A poll that needs login is neither shown nor used to start a login, but the
                // chain continues below.
                if (!loopResult.isNeedLogin()) {
                    Message resultMsg = ToyCarListActivity.this.obtainResultMessage(ApiMethod.Get_CarListLoop, loopResult);
                    ToyCarListActivity.this.sendResultMessage(resultMsg, 0L);
                }

                // Rescheduled on every poll result, success or not; only requestCarListLoop's
                // login path ends the chain.
                scheduleCarListLoop(ToyCarListActivity.this);
            } else if (msg.what == ApiMethod.Get_CarListLoopCall.ordinal()) {
                requestCarListLoop(ToyCarListActivity.this);
            }
        }
    }

    /**
     * Routes each result by request type. The three car-list types go to the loop thread, so
     * parsing happens off the UI thread (the merge into cars is posted back to it). Every other
     * type goes straight to handleResultMessage. Once onDestroy has cleared loopHandler, car-list
     * results are dropped.
     */
    public class HttpCallback implements HttpResultListener {
        /**
         * Fixed when the request is sent; its ordinal becomes the message's what value.
         */
        public ApiMethod requestType;

        public HttpCallback(ApiMethod requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onHttpResult(RequestResult result) {
            if (requestType == ApiMethod.Get_CarList || requestType == ApiMethod.Get_CarListLoop || requestType == ApiMethod.Get_CarListLoopCall) {
                // Read once into a local because onDestroy may null the field from the UI thread.
                Handler handler = loopHandler;
                if (handler != null) {
                    // The RequestResult rides as msg.obj, which LoopHandler casts back.
                    handler.sendMessage(handler.obtainMessage(requestType.ordinal(), result));
                }
            } else {
                Message msg = ToyCarListActivity.this.obtainResultMessage(requestType, result);
                ToyCarListActivity.this.sendResultMessage(msg, 0L);
            }
        }
    }

    /**
     * 处理请求结果
     */
    @Override
    public void handleResultMessage(Message msg) {
        // Overwritten by every branch that parses a response. Only the Channel_Lock and
        // Get_UserAccount branches reach the startLogin call at the end, and only when
        // isLoginValid rejects the code; every other path returns first.
        int netError = -9998;

        if (msg.what == ApiMethod.Get_CarList.ordinal()) {// 游戏房间（车辆）列表
            dismissLoading();

            LoopCallLocalResult loopResult = (LoopCallLocalResult) msg.obj;
            if (loopResult.isSuccess()) {
                // true tells refreshCarList that this is a refresh result, so a pending refresh is
                // finished.
                refreshCarList(true);
            } else {
                showToast(loopResult.getErrorMsg());
                String hint = AppUtils.errorText(loopResult.getErrorCode(), "请稍后刷新查看！");
                setHintState(true, hint, "");
            }

            // Ends the pull-to-refresh animation whether the load succeeded or not.
            refreshLayout.finishRefresh();
            return;
        } else if (msg.what == ApiMethod.Get_CarListLoop.ordinal()) {// 游戏房间（车辆）列表轮询
            LoopCallLocalResult loopResult = (LoopCallLocalResult) msg.obj;
            if (loopResult.isSuccess()) {
                refreshCarList(false);
            } else {
                // A poll that keeps failing shows a toast and the hint on every 3 s cycle.
                showToast(loopResult.getErrorMsg());
                String hint = AppUtils.errorText(loopResult.getErrorCode(), "请稍后刷新查看！");
                setHintState(true, hint, "");
            }
            return;
        } else if (msg.what == ApiMethod.Channel_Lock.ordinal()) {
            // region 锁定车辆
            dismissLoading();

            //  解析
            RequestResult result = (RequestResult) msg.obj;
            BaseResBean resObj = null;

            if (AppUtils.isRequestOk(result)) {
                resObj = JsonUtils.fromJson(result.resultStr, BaseResBean.class);
                if (resObj != null) {
                    netError = AppUtils.parseStatus(resObj.getStatus());
                } else {
                    netError = -9998;
                }
            } else {
                netError = -9999;
            }

            if (AppUtils.isLoginValid(netError)) {
                String errorMsg = AppUtils.errorText(netError);
                if (TextUtils.isEmpty(errorMsg)) {
                    // An empty error text means the lock succeeded.
                    openControlUI(true);
                } else {
                    if (netError == 4001 || netError == 4002) {
                        // For 4001 and 4002 the false branch only refreshes the list, then the
                        // error text is shown.
                        openControlUI(false);
                        showToast(errorMsg);
                    } else if (netError == 5010) { // 0分钟提示反馈
                        showFeedbackDialog();
                    } else {
                        showToast(errorMsg);
                    }
                }

                // Already dismissed at the top of this branch; the second call finds loadingDialog
                // null and does nothing.
                dismissLoading();

                return;
            }
            // endregion
        } else if (msg.what == ApiMethod.Get_UserAccount.ordinal()) {
            // region 获取用户账户信息
            dismissLoading();

            //  解析
            RequestResult result = (RequestResult) msg.obj;

            UserAccountResBean resObj = null;

            if (AppUtils.isRequestOk(result)) {
                resObj = JsonUtils.fromJson(result.resultStr, UserAccountResBean.class);
                if (resObj != null) {
                    netError = AppUtils.parseStatus(resObj.getStatus());
                } else {
                    netError = -9998;
                }
            } else {
                netError = -9999;
            }

            if (AppUtils.isLoginValid(netError)) {
                String errorMsg = AppUtils.errorText(netError, "");
                if (TextUtils.isEmpty(errorMsg)) {
                    if (resObj != null) {
                        // 可玩时长
                        String remainingTime = resObj.getRemainingTime();
                        // Worked example: a remaining time that parses to 15 sends the lock
                        // request, while one that parses to 0 or less shows the feedback dialog.
                        int timeCount = NetUtils.parseIntOrDefault(remainingTime);
                        if (timeCount > 0) {
                            requestChannelLock();
                        } else { // 0分钟提示反馈
                            showFeedbackDialog();
                        }
                    } else {
                        // A successful status without a parsed body is reported as a failure.
                        dismissLoading();
                        errorMsg = "操作失败，请稍后重试！";
                        showToast(errorMsg);
                    }
                } else {
                    dismissLoading();
                    showToast(errorMsg);
                }

                return;
            }
            // endregion
        } else if (msg.what == ApiMethod.getOnlineUsers.ordinal()) {// 在线人数
            RequestResult result = (RequestResult) msg.obj;
            OnlineUserCountBean resObj = null;

            if (AppUtils.isRequestOk(result)) {
                resObj = JsonUtils.fromJson(result.resultStr, OnlineUserCountBean.class);
                if (resObj != null) {
                    netError = AppUtils.parseStatus(resObj.getStatus());
                } else {
                    netError = -9998;
                }
            } else {
                netError = -9999;
            }

            if (AppUtils.isLoginValid(netError)) {
                String errorMsg = AppUtils.errorText(netError, "");
                if (TextUtils.isEmpty(errorMsg)) {
                    int onlineCount = resObj.getCount();
                    // Worked example: a count of 0 or a negative one is shown as "1 人在线".
                    if (onlineCount <= 0) {
                        onlineCount = 1;
                    }
                    final String valueTxt = onlineCount + " 人在线";
                    onlineCountText.setText(valueTxt);
                }
            }
            // Failed or login-invalid count responses are ignored and do not start a login.
            return;
        } else if (msg.what == ApiMethod.SystemNotice.ordinal()) {// 消息通知
            RequestResult result = (RequestResult) msg.obj;
            SystemNoticeResBean resObj = null;

            if (AppUtils.isRequestOk(result)) {
                final Type resType = new TypeToken<SystemNoticeResBean>() {
                }.getType();

                resObj = JsonUtils.fromJson(result.resultStr, resType);
                if (resObj != null) {
                    netError = AppUtils.parseStatus(resObj.getStatus());
                } else {
                    netError = -9998;
                }
            } else {
                netError = -9999;
            }

            if (AppUtils.isLoginValid(netError)) {
                String errorMsg = AppUtils.errorText(netError, "");
                if (TextUtils.isEmpty(errorMsg)) {
                    ArrayList<SystemNoticeBean> notices = resObj.getData();
                    // A null or empty list is shown as "暂无系统公告" by setNoticeList.
                    setNoticeList(true, notices);
                } else {
                    // A failed status replaces the marquee text with the failure message; a
                    // login-invalid code leaves the marquee unchanged.
                    setNoticeList(false, null);
                }
            }
            return;
        } else {
            return;
        }

        // 需要重新登录
        startLogin();
    }

    /**
     * 显示无可玩时长的反馈提示弹框
     */
    public final void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("对不起，没有可玩时长了，反馈意见有机会获得体验时长！");
        DialogInterface.OnClickListener feedbackListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the feedback page; the dialog is not dismissed here by this code.
                ToyCarListActivity.openFeedbackPageFor(ToyCarListActivity.this);
            }
        };
        builder.setPositiveButton("去反馈", feedbackListener);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToyCarListActivity.this.alertDialog.dismiss();
            }
        };
        builder.setNegativeButton("取消", cancelListener);
        // The built dialog is stored so the cancel listener above and onDestroy can dismiss it.
        alertDialog = builder.show();
    }

    /**
     * 打开反馈页面
     */
    public final void openFeedbackPage() {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    /**
     * 打开游戏控制界面
     *
     * @param forRealOpen true 正常跳转游戏页，false 重新刷新车辆列表
     */
    public final void openControlUI(boolean forRealOpen) {
        // Only the success path marks the adapter's pending car as locked. When there is none, the
        // list view is refreshed instead.
        if (forRealOpen) { // 标记待锁定车辆为已锁定
            if (carAdapter != null) {
                ToyCarBean pendingCar = carAdapter.pendingCar;
                if (pendingCar != null) {
                    pendingCar.setMyLocked(true);
                } else {
                    carAdapter.notifyDataSetChanged();
                }
            }

            Intent intent = new Intent(ToyCarListActivity.this,
                    ControlUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // channelLock and carModel come from the last startCarLock and requestChannelLock, so
            // this branch relies on that lock request having been sent.
            intent.putExtra("UserID", channelLock.getUserID());
            intent.putExtra("Token", channelLock.getToken());
            intent.putExtra("ChannelNo", channelLock.getChannelNo());
            intent.putExtra("CarModel", carModel);
            startActivity(intent);
        } else {
            // The refresh goes through the refresh listener and requestCarList, so both list and
            // notices reload.
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 设置界面无车辆、系统错误时的提示状态
     *
     * @param showHintState true 显示提示，false 显示车辆列表，利于当前界面可以进行数据切换
     * @param hintText      状态描述
     * @param hintText2     弱化状态描述
     */
    public final void setHintState(boolean showHintState, String hintText, String hintText2) {
        // The parameters shadow the fields of the same names, so the fields are reached through
        // this.
        if (showHintState) {
            if (hintLayout != null) {
                hintLayout.setVisibility(View.VISIBLE);
            }
            if (carListView != null) {
                carListView.setVisibility(View.GONE);
            }

            if (this.hintText != null) {
                this.hintText.setText(hintText);
            }
            if (this.hintText2 != null) {
                // An empty second line leaves the previous text in place, and every caller here
                // passes an empty one.
                if (!TextUtils.isEmpty(hintText2)) {
                    this.hintText2.setText(hintText2);
                }
            }
        } else {
            if (hintLayout != null) {
                hintLayout.setVisibility(View.GONE);
            }
            if (carListView != null) {
                carListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示进度条
     */
    public final void showLoading(String des) {
        // Replaces the field with a new dialog; only this newest dialog can later be dismissed
        // through dismissLoading.
        loadingDialog = new SpinnerLoadingDialog(this, des, 0);
        loadingDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public final void dismissLoading() {
        Dialog dialog = loadingDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * 刷新界面车辆列表
     *
     * @param needWait true 为车辆列表请求结果，需结束待处理的刷新状态；false 为轮询结果
     */
    public final void refreshCarList(boolean needWait) {
        // Worked example: after a merge that leaves 0 cars the empty-list hint shows and the list
        // is hidden; any car makes the list visible again.
        if (cars.size() == 0) {
            setHintState(true, "暂时没有车辆！先休息一下吧！", "");
        } else {
            setHintState(false, "", "");
        }

        if (carAdapter != null) {
            carAdapter.notifyDataSetChanged();
        }

        // Poll results pass false, so only a refresh result finishes a pending refresh.
        if (refreshPending && needWait) {
            refreshPending = false;
            if (carAdapter != null) {
                carAdapter.finishTrySeeRefresh();
            }
        }
    }

    /**
     * 设置系统消息内容显示<br>
     * 以滚动轮播公告显示<br>
     *
     * @param success    true 获取成功，false 获取失败
     * @param noticeList 已获取到的消息通知列表
     */
    public final void setNoticeList(boolean success, ArrayList<SystemNoticeBean> noticeList) {
        ArrayList<String> repList = new ArrayList<>();

        String text;
        if (success) {
            if (noticeList == null || noticeList.size() == 0) {
                text = "暂无系统公告";
                repList.add(text);
            } else {
                // Each line joins area and race with no separator, then the title and body. An
                // area "A", race "B", title "T" and notice "N" give "AB，T：N".
                for (SystemNoticeBean notice : noticeList) {
                    String str = "";
                    str += notice.getArea();
                    str += notice.getRace();
                    str += "，" + notice.getTitle();
                    str += "：" + notice.getNotice();
                    repList.add(str);
                }
            }
        } else {
            text = "系统公告获取失败，请刷新后查看！";
            repList.add(text);
        }

        systemNoticeView.setTextList(repList); // 设置公告内容
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // setLoopRunning has an empty body, so this call changes nothing.
        setLoopRunning(true);

        // 停止车辆列表轮询线程
        if (loopHandler != null) {
            // Clears queued parses and ticks; together with the quit below, no further poll is
            // sent from this thread.
            loopHandler.removeMessages(ApiMethod.Get_CarList.ordinal());
            loopHandler.removeMessages(ApiMethod.Get_CarListLoop.ordinal());
            loopHandler.removeMessages(ApiMethod.Get_CarListLoopCall.ordinal());
        }
        if (handlerLooper != null) {
            handlerLooper.quit();
        }
        handlerLooper = null;
        // Nulling the handler makes HttpCallback and both scheduling helpers drop any car-list
        // result or tick that arrives later.
        loopHandler = null;

        dismissLoading();

        // 清除反馈弹框
        Dialog dialog = alertDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    public final synchronized void setLoopRunning(boolean isLoopRunning) {
        // 暂无处理
    }

    public synchronized void setVisibleState(boolean isVisible) {
        // 暂无处理
    }

    /**
     * 提示信息
     */
    public void showToast(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisibleState(true);
        // The loop thread reads this flag in requestCarListLoop on each tick; while it is true,
        // ticks keep coming but no request is sent.
        setPaused(true);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this page re-checks the login and sends the user to the login page if it
        // has expired.
        if (!NetUtils.isLoggedIn()) {
            showToast("登录过期，需要您进行重新登录授权！");
            toLoginPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setVisibleState(false);
        // Clearing the flag lets the next tick, at most 3 s away, send a poll again.
        setPaused(false);
    }

    /**
     * 设置当前 app 界面是否有切换到后台
     *
     * @param isPaused true 切换到后台 false 在前台
     */
    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    /**
     * @return true 切后台了，false 在前台交互中
     */
    public boolean isPaused() {
        return isPaused;
    }
}
