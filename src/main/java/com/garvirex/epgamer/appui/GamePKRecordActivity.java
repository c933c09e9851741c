/*
 * Fetches the user's game records for the past year from "/gameScene/getHistoryGameRecord" and
 * shows them in a pull-to-refresh list backed by GameRecordAdapter. loadPKRecords builds the
 * request with begin and end times. PKRecordResponseCallback forwards the result as a message, and
 * handleResponse parses it with Gson into GameRecordResBean. The records list is created once and
 * shared with the adapter, so each response refills it in place. A hint panel replaces the list
 * when there are no records or there is error text.
 */
package com.garvirex.epgamer.appui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.GameRecordBean;
import com.garvirex.epgamer.bean.request.GamePKRecordReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.GameRecordResBean;
import com.garvirex.epgamer.qx.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.gamescene.GameRecordAdapter;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.ToastUtils;

import app.text.builder.outline.StringBuilders;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GamePKRecordActivity extends BaseActivity {

    public final String TAG = GamePKRecordActivity.class.getSimpleName();

    public RefreshLayout refreshLayout;
    public ListView pkRecordList;
    public LinearLayout hintLayout;
    public TextView hintText;
    public TextView hintText2;

    /**
     * Refilled in place with clear and addAll because the adapter keeps this same instance.
     * Assigning a new list would leave the adapter showing old data.
     */
    public ArrayList<GameRecordBean> records;
    public GameRecordAdapter adapter;

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        return "我的战绩";
    }

    @Override
    public void onLoginFinished(boolean success, String message) {
    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * hintText2 is written only for non-empty text, so passing "" keeps what it showed before.
     * Hiding the hint leaves both texts unchanged.
     */
    public final void showHint(boolean show, String hintString, String hintString2) {
        if (show) {
            if (hintLayout != null) {
                hintLayout.setVisibility(View.VISIBLE);
            }
            if (pkRecordList != null) {
                pkRecordList.setVisibility(View.GONE);
            }
            if (hintText != null) {
                hintText.setText(hintString);
            }

            if (hintText2 != null && !TextUtils.isEmpty(hintString2)) {
                hintText2.setText(hintString2);
            }
        } else {
            if (hintLayout != null) {
                hintLayout.setVisibility(View.GONE);
            }
            if (pkRecordList != null) {
                pkRecordList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_pk_record);
        records = new ArrayList<>();
        // This is a static field, so the refreshing label applies to every ClassicsHeader created
        // after this in the process, not just this page's.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.header_refreshing);
        initBaseViews();

        hintLayout = findViewById(R.id.carlist_hint_layout);
        hintText = findViewById(R.id.hint_text);
        hintText2 = findViewById(R.id.hint_text2);


        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);

        refreshLayout = findViewById(R.id.pk_record_refreshLayout);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.autoRefresh();
        // Each pull goes through refreshPKRecords to loadPKRecords.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                GamePKRecordActivity.refreshPKRecords(GamePKRecordActivity.this);
            }
        });

        pkRecordList = findViewById(R.id.pk_record_list);
        // The adapter gets the records list itself, created above before any response can arrive.
        adapter = new GameRecordAdapter(records, this);
        pkRecordList.setAdapter(adapter);
    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public boolean isFullScreenInput() {
        return true;
    }

    /**
     * Keeps the ApiMethod it was built with, so the posted message's what matches that method in
     * handleResponse.
     */
    public class PKRecordResponseCallback implements HttpResultListener {
        public ApiEndpoints.ApiMethod method;

        public PKRecordResponseCallback(ApiEndpoints.ApiMethod method) {
            this.method = method;
        }

        @Override
        public void onHttpResult(RequestResult result) {
            sendMessage(createMessage(method, result), 0L);
        }
    }

    public static void refreshPKRecords(GamePKRecordActivity activity) {
        activity.loadPKRecords();
    }

    public final void loadPKRecords() {
        // With no stored token, toLogin runs and nothing is sent, so nothing here ends the
        // refresh.
        GeneralReqBean tokenBean = UserDao.getGeneralRequest();
        if (tokenBean == null) {
            toLogin();
            return;
        }

        GamePKRecordReqBean gamePKRecordReqBean = new GamePKRecordReqBean(tokenBean);
        String curDateStr = AppUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // Begin is one year before now and end is now, both as "yyyy-MM-dd HH:mm:ss". Calendar
        // clamps the day, so a leap day one year back becomes the last day of February.
        calendar.add(Calendar.YEAR, -1);
        Date oneYearBefore = calendar.getTime();
        String preYearStr = AppUtils.formatDate(oneYearBefore, "yyyy-MM-dd HH:mm:ss");

        gamePKRecordReqBean.setBeginTime(preYearStr);
        gamePKRecordReqBean.setEndTime(curDateStr);

        String requestStr = JsonUtils.toJson(gamePKRecordReqBean);
        HttpRequestFactory.create(2)
            .post(StringBuilders.toUrl(new StringBuilder(), "/gameScene/getHistoryGameRecord"), requestStr,
                new PKRecordResponseCallback(ApiEndpoints.ApiMethod.HistoryPKRecord));
    }

    @Override
    public void handleResponse(Message msg) {
        if (msg.what == ApiEndpoints.ApiMethod.HistoryPKRecord.ordinal()) {
            // The refresh ends first, on every outcome of this message, including a body that
            // fails to parse.
            refreshLayout.finishRefresh();
            RequestResult result = (RequestResult) msg.obj;
            int status = -9999;
            GameRecordResBean resultBean = null;
            if (AppUtils.isRequestOk(result)) {
                // A Gson TypeToken supplies the full type for fromJson.
                Type gameRecordResBeanType = new com.google.gson.reflect.TypeToken<GameRecordResBean>() {
                }.getType();
                resultBean = JsonUtils.fromJson(result.resultStr, gameRecordResBeanType);
                if (resultBean != null) {
                    status = AppUtils.parseStatus(resultBean.getStatus());
                } else {
                    status = -9998;
                }
            }

            // When the status fails the login check, nothing is shown here.
            if (AppUtils.isLoginValid(status)) {
                String errorStr = AppUtils.errorText(status, "请稍后重试！");
                // The data path runs only when errorText returns empty even with a non-empty
                // default. Otherwise the same text is toasted and shown in the hint.
                if (TextUtils.isEmpty(errorStr)) {
                    ArrayList<GameRecordBean> data = resultBean.getData();
                    // getData is used without a null check, so a response that passes must carry a
                    // data list.
                    if (data.size() == 0) {
                        showHint(true, "还没有战绩哦，快去比赛吧！", "");
                    } else {
                        showHint(false, "", "");
                    }

                    // The list is refilled even when empty, so the old rows are cleared behind the
                    // hint.
                    records.clear();
                    records.addAll(data);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showToast(errorStr);
                    showHint(true, errorStr, "");
                }
            }
        }
    }
}
