/*
 * Shows one game scene's lap results and lets the player share them as an image. onCreate reads
 * the scene id and binds the views, then loadRoundList shows a spinner and starts polling a
 * RoundListRequest. Each response goes from RoundListCallback through handleRoundResult to
 * onRoundResult, which parses it, stops the polling and posts a message. handleMessage then
 * dismisses the spinner and either fills the four result texts or shows the fail layout, which
 * retries when tapped. The two share views capture shareLayout as a bitmap and pass it to
 * AppUtils.shareImageToWeChat.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.RoundRecordBean;
import com.garvirex.epgamer.bean.response.RoundListResBean;
import com.garvirex.epgamer.qx.R;

import app.game.dialog.SpinnerLoadingDialog;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.LoopScheduler;
import app.util.NetUtils;
import m1.racing.request.RoundListRequest;

public class RoundListActivity extends BaseActivity {

    /**
     * Stays empty unless the intent carries "GameSceneID"; it is passed to RoundListRequest as it
     * is, so a missing extra sends an empty scene id.
     */
    public String sceneId = "";

    public SpinnerLoadingDialog loadingDialog;
    /**
     * Kept so onRoundResult and onDestroy can stop the polling; each loadRoundList call replaces
     * it with a new request.
     */
    public RoundListRequest loopRequest;

    public TextView sizeText;
    public TextView valueText;
    public TextView bestText;
    public TextView positionText;

    public TextView titleText;
    public RelativeLayout shareLayout;
    /**
     * Holds only the most recent capture; each share tap overwrites it.
     */
    public Bitmap shareBitmap;

    public Button exitButton;
    public Button cancelButton;

    public RelativeLayout failLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("GameSceneID")) {
            sceneId = intent.getStringExtra("GameSceneID");
        }

        setContentView(R.layout.round_list_activity);
        initBaseViews();

        // Exit and cancel buttons are hidden and get no click listener in this activity.
        exitButton = findViewById(R.id.round_list_exit_btn);
        exitButton.setVisibility(View.INVISIBLE);
        cancelButton = findViewById(R.id.round_list_cancel_btn);
        cancelButton.setVisibility(View.INVISIBLE);

        sizeText = findViewById(R.id.round_list_round_size);
        valueText = findViewById(R.id.round_list_round_value);
        bestText = findViewById(R.id.round_list_round_best);
        positionText = findViewById(R.id.round_list_round_position);

        // Clicks from both share views, and from the fail layout below, all arrive in onViewClick.
        TextView wxTimeLineButton = findViewById(R.id.round_list_share_wx_timeline);
        wxTimeLineButton.setOnClickListener(this);
        TextView wxSessionButton = findViewById(R.id.round_list_share_wx_session);
        wxSessionButton.setOnClickListener(this);

        titleText = findViewById(R.id.round_list_title);
        shareLayout = findViewById(R.id.round_list_share_img_layout);
        failLayout = findViewById(R.id.load_fail_layout);
        failLayout.setOnClickListener(this);

        loadRoundList();
    }

    public void loadRoundList() {
        // Dismissed and cleared either in handleMessage when the round-data message arrives or in
        // onDestroy.
        loadingDialog = new SpinnerLoadingDialog(this,"", 0, true);
        loadingDialog.show();

        // The callback does not keep the method it is given; onRoundResult always posts with
        // M1getSectionRoundData.
        RoundListCallback callback = new RoundListCallback(ApiEndpoints.ApiMethod.M1getSectionRoundData);
        loopRequest = new RoundListRequest(callback, sceneId, "");
        // Polling continues until stopLoopCall is called on loopRequest, which onRoundResult does
        // after each response and onDestroy does on exit.
        LoopScheduler loopScheduler = new LoopScheduler(1000);
        loopScheduler.addRequest(loopRequest);
        loopScheduler.startLoop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the request first so polling does not go on after the activity is gone.
        stopLoopRequest();

        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    public void stopLoopRequest() {
        if (loopRequest != null) {
            loopRequest.stopLoopCall();
        }
    }

    @Override
    public boolean isTransparentBar() {
        return false;
    }

    @Override
    public boolean needsTitleBar() {
        return true;
    }

    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.round_list_share_wx_timeline:
                // The title is made visible before the share layout is captured. Both share
                // targets do the same and differ only in the second argument passed to AppUtils.errorText.
                titleText.setVisibility(View.VISIBLE);
                shareBitmap = NetUtils.captureLayout(shareLayout);
                AppUtils.shareImageToWeChat(shareBitmap, 1);
                break;
            case R.id.round_list_share_wx_session:
                titleText.setVisibility(View.VISIBLE);
                shareBitmap = NetUtils.captureLayout(shareLayout);
                AppUtils.shareImageToWeChat(shareBitmap, 0);
                break;
            case R.id.load_fail_layout:
                loadRoundList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadState(boolean isMainLoad, String result) {

    }

    @Override
    public void handleMessage(Message msg) {
        // Only the round-data message is handled; obtainMessage is given the enum, and its ordinal
        // is compared here, so any other message is ignored.
        if (msg.what == ApiEndpoints.ApiMethod.M1getSectionRoundData.ordinal()) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                loadingDialog = null;
            }

            // obj is the parsed bean on success, or null when AppUtils.errorText returned text, in
            // which case the fail layout is shown.
            RoundListResBean roundData = (RoundListResBean) msg.obj;
            if (roundData != null) {
                String sizeStr = "";
                // An empty lap count gets the fixed no-laps sentence instead of a number.
                if (!TextUtils.isEmpty(roundData.getLaps())) {
                    sizeStr = new StringBuilder("本次您完成")
                            .append(roundData.getLaps())
                            .append("圈")
                            .toString();
                } else {
                    sizeStr = "本次您没有完成圈数";
                }
                String bestStr = "";
                if (!TextUtils.isEmpty(roundData.getBestLapRecord())) {
                    bestStr = new StringBuilder("单圈最优成绩：")
                            .append(roundData.getBestLapRecord())
                            .toString();
                } else {
                    bestStr = "暂无单圈最优成绩";
                }
                String positionStr = "";
                // The literal no-ranking value from the response is treated the same as an empty
                // one, so both show the encouragement text.
                if (!TextUtils.isEmpty(roundData.getMonthPostion()) &&
                        !roundData.getMonthPostion().equals("暂无排名")) {
                    positionStr = new StringBuilder("本月所有玩家中排名第 ")
                            .append(roundData.getMonthPostion())
                            .toString();
                } else {
                    positionStr = "暂无本月排名，继续加油哦！";
                }

                sizeText.setText(sizeStr);
                StringBuilder lapBuilder = new StringBuilder();
                // Lists at most the last five records: with 8 records startIndex is 3 and indices
                // 3 to 7 are shown; with 3 records all of indices 0 to 2 are shown.
                int size = roundData.getRecords().size();
                // only the last five laps are listed
                int startIndex = size > 5 ? size - 5 : 0;
                for (int i = startIndex; i < size; i++) {
                    RoundRecordBean record = roundData.getRecords().get(i);
                    // Each line reads "R<lapNr> <lapRecord>"; a newline is added only between
                    // entries, so the text has no trailing blank line.
                    lapBuilder.append(new StringBuilder("R").append(record.getLapNr()).toString());
                    lapBuilder.append(" " + record.getLapRecord());
                    if (i + 1 < size) {
                        lapBuilder.append("\n");
                    }
                }
                // With no records the loop adds nothing, so only this fallback text appears.
                if (roundData.getRecords().size() == 0) {
                    lapBuilder.append("本次暂无圈数数据");
                }
                valueText.setText(lapBuilder.toString());
                bestText.setText(bestStr);
                positionText.setText(positionStr);

                showContent(true);
            } else {
                showContent(false);
            }
        }
    }

    /**
     * Adapter from the HTTP listener interface to the activity; the constructor argument is
     * ignored.
     */
    public class RoundListCallback implements HttpResultListener {

        public RoundListCallback(ApiEndpoints.ApiMethod requestType) {
        }

        @Override
        public void onHttpResult(RequestResult result) {
            RoundListActivity.handleRoundResult(RoundListActivity.this, result);
        }
    }

    /**
     * Static hop that only forwards to the instance method onRoundResult.
     */
    public static void handleRoundResult(RoundListActivity activity, RequestResult requestResult) {
        activity.onRoundResult(requestResult);
    }

    /**
     * An error code is built in three steps: the raw result check, then JSON parsing, then the
     * bean's status via AppUtils.parseStatus. The code is then passed to AppUtils.isLoginValid and
     * AppUtils.errorText. An empty error text posts the bean; any other text posts null. Because
     * the spinner is dismissed only in handleMessage, a result that posts no message leaves it
     * showing until onDestroy.
     */
    public final void onRoundResult(RequestResult requestResult) {
        RoundListResBean resultBean = null;
        // -9999 remains when AppUtils.isRequestOk rejects the result; -9998 marks a body that did not parse.
        int errCode = -9999;
        if (AppUtils.isRequestOk(requestResult)) {
            // The anonymous TypeToken subclass carries the full RoundListResBean type for Gson.
            resultBean = JsonUtils.fromJson(requestResult.resultStr, new com.google.gson.reflect.TypeToken<RoundListResBean>() {
            }.getType());
            if (resultBean != null) {
                errCode = AppUtils.parseStatus(resultBean.getStatus());
            } else {
                errCode = -9998;
            }
        }

        // Every branch stops polling. When AppUtils.isLoginValid rejects the code, no message is posted.
        if (AppUtils.isLoginValid(errCode)) {
            Message msg = null;
            String errMsg = AppUtils.errorText(errCode, "");
            if (TextUtils.isEmpty(errMsg)) { // handle response data
                loopRequest.stopLoopCall();
                msg = obtainMessage(ApiEndpoints.ApiMethod.M1getSectionRoundData, resultBean);
            } else {
                loopRequest.stopLoopCall();
                msg = obtainMessage(ApiEndpoints.ApiMethod.M1getSectionRoundData, null);
            }
            // Posted with zero delay, so view updates happen in handleMessage rather than in this
            // callback.
            postMessage(msg, 0L);
        } else {
            loopRequest.stopLoopCall();
        }
    }

    /**
     * Switches between exactly one of the two areas: the fail layout or the shareable results.
     */
    public final void showContent(boolean hasData) {
        if (hasData) {
            failLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            failLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        }
    }
}
