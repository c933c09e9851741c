/*
 * Profile screen that shows the user's nickname, account line, coin balance and expiry date, above
 * a list of option rows and a footer with agreement links. Stored values fill the views at
 * creation. A pull-to-refresh, onRestart or a successful onLoadResult calls loadUserData, which
 * posts two HTTP requests whose ResultCallback objects turn the replies into handler messages.
 * handleMessage parses each reply and either updates the views through showUserInfo or
 * showAccountInfo and closes the refresh, or falls through to reLogin. Logout zeroes the stored
 * login time and opens the login screen.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.bean.PersonalListBean;
import com.garvirex.epgamer.bean.UserInfoBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.UserAccountResBean;
import com.garvirex.epgamer.bean.response.UserInfoResBean;
import com.garvirex.epgamer.qx.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.message.UserAgreementSpan;
import app.message.UserPrivacySpan;
import app.message.UserConfirmClick;
import app.message.UserCancelClick;
import app.message.UserIgnoreClick;
import app.localdb.dao.ConfigDao;
import app.localdb.dao.UserDao;
import app.gamescene.PersonalOptionAdapter;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.NetUtils;
import app.util.ToastUtils;

import java.util.ArrayList;

public class UserActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    @Override
    public boolean isLoadingEnabled()
    {
        return true;
    }

    @Override
    public boolean isFullScreen()
    {
        return false;
    }

    @Override
    public boolean isTitleVisible()
    {
        return true;
    }

    @Override
    public boolean shouldShowBack()
    {
        return false;
    }

    @Override
    public String getPageTitle()
    {
        return "我的";
    }

    public final String tag = UserActivity.class.getSimpleName();

    public ArrayList<PersonalListBean> options;
    /**
     * Nothing here sets it false; it gates the refresh gesture, loadUserData and the coin and
     * expiry lines of showAccountInfo.
     */
    public boolean refreshEnabled = true;
    public TextView nickNameView;
    public TextView userIdView;
    public TextView remainingTimeView;
    public TextView timeEndView;
    public ShapeableImageView avatarView;
    public RefreshLayout refreshLayout;

    public static void callGoToLogin(UserActivity activity)
    {
        activity.goToLogin();
    }

    public static void callLoadUserData(UserActivity activity)
    {
        activity.loadUserData();
    }

    /**
     * Leaves the account: the stored login stops counting (NetUtils.isLoggedIn), so the screens
     * still open send the user to login as well, and the login screen opens.
     */
    public static void callLogout(UserActivity activity)
    {
        ConfigDao.saveLoginTime(0);
        activity.goToLogin();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is the header view; rows past the options are the footer view
        if (position < 1 || position > options.size())
        {
            return;
        }
        // List position n maps to options[n-1]; for example position 1 is the first option, the
        // records row.
        PersonalListBean item = options.get(position - 1);
        // Rows with isDialog false open their target class when one is set; dialog rows are
        // matched by description, and only the about row opens anything.
        if(!item.isDialog())
        {
            if(item.getIntentClass() != null)
            {
                Class<?> cls = item.getIntentClass();
                startActivity(new Intent(this, cls));
            }
        }
        else {
            if (item.getDescription().equals("关于") || item.getDescription().equals("关于我们")) {
                View aboutView = LayoutInflater.from(this).inflate(R.layout.dialog_about, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("关于");
                dialog.setView(aboutView);
                UserIgnoreClick listener = new UserIgnoreClick(this);
                dialog.setPositiveButton("确定", listener);
                dialog.show();
                TextView appNameTxt = aboutView.findViewById(R.id.about_app_name);
                TextView appVersionTxt = aboutView.findViewById(R.id.about_app_ver);
                String appName = this.getString(R.string.app_name);
                appNameTxt.setText(appName);
                String appVersion = NetUtils.getVersionName();
                // The version gets a v prefix, so 1.2 shows as v1.2.
                appVersionTxt.setText("v" + appVersion);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Stays -9999 when the request itself failed and becomes -9998 when the reply parsed to
        // null; both go to AppUtils.isLoginValid like a server status.
        int status = -9999;
        if (msg.what == ApiEndpoints.ApiMethod.Get_UserAccount.ordinal()) {
            RequestResult result = (RequestResult) msg.obj;
            UserAccountResBean accountBean;
            if (AppUtils.isRequestOk(result)) {
                accountBean = JsonUtils.fromJson(result.resultStr, UserAccountResBean.class);
                if (accountBean != null) {
                    status = AppUtils.parseStatus(accountBean.getStatus());
                } else {
                    status = -9998;
                }
            } else {
                accountBean = null;
            }
            // When AppUtils.isLoginValid accepts the status, the refresh indicator is closed here and the method
            // returns; other statuses fall through to reLogin. Unknown message types return
            // before either.
            if (AppUtils.isLoginValid(status)) {
                // An empty error text for the status means success, and the parsed account is
                // shown. Otherwise nulls are shown with isSuccess true, which writes the failure
                // text into the coin line, and a toast shows the error or the default retry text.
                String errMsg = AppUtils.errorText(status, "");
                if (TextUtils.isEmpty(errMsg)) {
                    this.showAccountInfo(accountBean, true);
                } else {
                    this.showAccountInfo(null, true);
                    ToastUtils.showToast(AppUtils.errorText(status, "请稍后重试！"));
                }
                refreshLayout.finishRefresh();
                return;
            }
        }
        else if (msg.what == ApiEndpoints.ApiMethod.Get_UserInfo.ordinal())
        {
            RequestResult result = (RequestResult)msg.obj;
            UserInfoResBean userInfoResBean;
            if (AppUtils.isRequestOk(result))
            {
                userInfoResBean = JsonUtils.fromJson(result.resultStr, UserInfoResBean.class);
                status = (userInfoResBean != null) ? AppUtils.parseStatus(userInfoResBean.getStatus()) : -9998;
            }
            else
            {
                userInfoResBean = null;
            }
            if (AppUtils.isLoginValid(status))
            {
                String errorMsg = AppUtils.errorText(status, "");
                if (TextUtils.isEmpty(errorMsg)) {
                    // Same rule as the account branch: an empty error text shows the server's
                    // profile data, otherwise the stored nickname is shown.
                    this.showUserInfo(userInfoResBean.getData());
                } else {
                    this.showUserInfo(null);
                }
                refreshLayout.finishRefresh();
                return;
            }
        }
        else
        {
            return;
        }
        // Reached only when a known reply carried a status that AppUtils.isLoginValid rejected.
        reLogin();
    }

    @Override
    public void onViewClick(View view)
    {
        if(view.getId() == R.id.user_exit_btn)
        {
            // The exit button only opens a confirmation dialog; what confirm and cancel do is left
            // to their listener classes.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setMessage("确定退出本账号？");
            UserConfirmClick listener = new UserConfirmClick(this);
            dialog.setPositiveButton("确定", listener);
            UserCancelClick cancel = new UserCancelClick(this);
            dialog.setNegativeButton("取消", cancel);
            dialog.show();
        }
    }

    @Override
    public void onLoadResult(boolean success, String errorMsg)
    {
        // On success the user data is fetched; on failure the refresh indicator is closed and any
        // error text is shown as a toast.
        if(success)
        {
            loadUserData();
        }
        else {
            refreshLayout.finishRefresh();
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showToast(errorMsg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);

        // Insertion order sets the row positions: the records row comes first and the about row
        // last, and only the about row is a dialog with no target class.
        options = new ArrayList<>();
        PersonalListBean recharge = new PersonalListBean("套餐充值", SubmitOrderActivity.class, false);
        PersonalListBean history = new PersonalListBean("充值记录", OrderListActivity.class, false);
        PersonalListBean pk = new PersonalListBean("个人战绩", GamePKRecordActivity.class, false);
        PersonalListBean feed = new PersonalListBean("意见反馈", FeedBackActivity.class, false);
        PersonalListBean about = new PersonalListBean("关于我们", null, true);
        options.add(pk);
        options.add(recharge);
        options.add(history);
        options.add(feed);
        options.add(about);

        ListView listView = findViewById(R.id.user_option_list);
        View topView = LayoutInflater.from(TheApp.appContext).inflate(R.layout.user_top_detail, null);
        listView.addHeaderView(topView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new PersonalOptionAdapter(options, this));
        initTitleBar();

        nickNameView = topView.findViewById(R.id.user_nickName);
        userIdView = topView.findViewById(R.id.user_userID);
        remainingTimeView = topView.findViewById(R.id.user_remainingTime);
        timeEndView = topView.findViewById(R.id.user_timeEnd);

        avatarView = topView.findViewById(R.id.head_portrait_img);
        // The avatar URL that showUserInfo cached in "_m" is loaded first, so the last known
        // avatar appears before any reply.
        String headUrl = AppUtils.getPref("_m", "");
        NetUtils.loadHeadImage(avatarView, headUrl, this);

        Button exitBtn = topView.findViewById(R.id.user_exit_btn);
        exitBtn.setOnClickListener(this);

        // This is a static field of ClassicsHeader, so the refreshing text applies to every such
        // header, not only this one.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.header_refreshing);
        refreshLayout = findViewById(R.id.user_refreshLayout);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setEnableRefresh(refreshEnabled);
        // autoRefresh starts a refresh when the screen opens; the listener below makes each
        // refresh call loadUserData.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                UserActivity.callLoadUserData(UserActivity.this);
            }
        });

        View bottomView = LayoutInflater.from(TheApp.appContext).inflate(R.layout.user_bottom_detail, null);
        TextView textView = bottomView.findViewById(R.id.user_privacy_entrance);
        listView.addFooterView(bottomView);
        SpannableStringBuilder spBuilder = new SpannableStringBuilder();
        spBuilder.append("查看《用户协议》和《隐私政策》");
        // In 查看《用户协议》和《隐私政策》, characters 2 to 7 are the agreement title and 9 to 14 the privacy
        // title, since setSpan's end index is exclusive.
        spBuilder.setSpan(new UserAgreementSpan(this), 2, 8, 0);
        spBuilder.setSpan(new UserPrivacySpan(this), 9, 15, 0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spBuilder, TextView.BufferType.SPANNABLE);

        // Stored data fills the views first; isSuccess false keeps the coin line as laid out
        // instead of writing the failure text.
        showAccountInfo(null, false);
        showUserInfo(null);
    }

    public final void loadUserData()
    {
        if (refreshEnabled)
        {
            // The two requests are independent, each with its own request bean and null check. If
            // neither bean is available, goToLogin runs twice.
            GeneralReqBean req = UserDao.getGeneralRequest();
            if(req == null)
            {
                goToLogin();
            }
            else
            {
                String json = JsonUtils.toJson(req);
                String url = ApiEndpoints.getBaseUrl() + "/user/getUserInfo";
                // Each ResultCallback is tagged with the ApiMethod its reply belongs to, and
                // handleMessage treats each reply on its own, so the two may arrive in either
                // order.
                HttpRequestFactory.create(2).post(url, json, new ResultCallback(ApiEndpoints.ApiMethod.Get_UserInfo));
            }
            req = UserDao.getGeneralRequest();
            if(req == null)
            {
                goToLogin();
            }
            else
            {
                String json = JsonUtils.toJson(req);
                String url = ApiEndpoints.getBaseUrl() + "/user/getAccountData";
                HttpRequestFactory.create(2).post(url, json, new ResultCallback(ApiEndpoints.ApiMethod.Get_UserAccount));
            }
        }
    }

    /**
     * Bridges the HTTP listener to the activity's handler: each reply is posted with no delay as a
     * message built from callbackType. handleMessage tells the two replies apart by comparing
     * msg.what with each ApiMethod's ordinal.
     */
    public class ResultCallback implements HttpResultListener
    {
        public ApiEndpoints.ApiMethod callbackType;

        public ResultCallback(ApiEndpoints.ApiMethod apiMethod)
        {
            callbackType = apiMethod;
        }

        @Override
        public void onHttpResult(RequestResult requestResult)
        {
            postMessage(obtainResultMessage(callbackType, requestResult), 0L);
        }
    }

    public final void showUserInfo(UserInfoBean userBean)
    {
        // The stored account supplies the fallback nickname when the server profile is absent or
        // its nickname is empty.
        UserAccountResBean accountBean = AppUtils.storedAccount();
        if(userBean != null)
        {
            if(!TextUtils.isEmpty(userBean.getNickname()))
            {
                nickNameView.setText(userBean.getNickname());
            }
            else {
                nickNameView.setText(accountBean.getNickName());
            }
            // The new avatar URL is cached in "_m" before loading, so onCreate shows it the next
            // time.
            AppUtils.putPref("_m", userBean.getHeadImgUrl());
            NetUtils.loadHeadImage(avatarView, userBean.getHeadImgUrl(), UserActivity.this);
        }
        else {
            nickNameView.setText(accountBean.getNickName());
        }
    }

    public final void showAccountInfo(UserAccountResBean accountBean, boolean isSuccess)
    {
        UserAccountResBean localAccount = AppUtils.storedAccount();
        String userID = "";
        // The account line follows the stored login type: WeChat logins show a fixed label,
        // official logins show the stored user ID with the 账号： prefix, and any other type leaves
        // the line empty.
        ApiEndpoints.LoginType loginType = AppUtils.storedLoginType();
        if(loginType == ApiEndpoints.LoginType.WeiXin_Login)
        {
            userID = "微信用户";
        }
        else if (loginType == ApiEndpoints.LoginType.Official_Login)
        {
            userID = localAccount.getUserID();
        }
        if(!TextUtils.isEmpty(userID))
        {
            userID = "账号：" + userID;
        }
        userIdView.setText(userID);
        if(refreshEnabled)
        {
            // A non-null reply sets the coin count, and the expiry date only when one is present,
            // so an empty date keeps the old text. A null reply writes the failure text only when
            // isSuccess is true; at startup it is false and the views keep their layout text.
            if(accountBean != null)
            {
                remainingTimeView.setText("金币：" + accountBean.getHgcoin());
                if (!TextUtils.isEmpty(accountBean.getTimeEnd())) {
                    timeEndView.setText("有效期至：" + accountBean.getTimeEnd());
                }
            }
            else if(isSuccess){
                remainingTimeView.setText("金币：获取失败，请刷新后查看！");
                timeEndView.setText("");
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back from any screen opened here reloads the data, so changes made there show up.
        loadUserData();
    }
}
