/*
 * Shows a track leaderboard, or a competition's results when a non-empty GameId extra is given, by
 * polling a TrackLapTimeRequest until the first answer comes back. startRanking shows a spinner
 * and hands the request to a LoopScheduler. Each result travels through RankingResultCallback and
 * onRankingResult to handleRankingResult, which stops the loop, numbers and marks the records and
 * posts them as a message. handleResponse dismisses the spinner and fills whichever adapter the
 * mode created, or shows the retry layout for a null payload; onDestroy stops the loop and drops
 * the dialog.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.RankingRecordBean;
import com.garvirex.epgamer.bean.response.RankingListResBean;
import com.garvirex.epgamer.qx.R;

import app.gamescene.RankingInvAdapter;
import app.gamescene.RankingMeAdapter;
import app.game.dialog.SpinnerLoadingDialog;
import app.http.HttpResultListener;
import app.http.RequestResult;
import m1.racing.request.TrackLapTimeRequest;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.LoopScheduler;
import app.util.NetUtils;

import java.util.ArrayList;

public class RankingListActivity extends BaseActivity {

    public final String tag = RankingListActivity.class.getSimpleName();

    public int gameMode = 0;
    public String gameSceneId = ""; //赛道场景id
    public String gameId = ""; //此参数用于赛事比赛成绩

    public RelativeLayout loadFailLayout;
    public RelativeLayout rankingListLayout;
    public SpinnerLoadingDialog loadingDialog;
    public TrackLapTimeRequest loopRequest;
    public RankingRecordBean myRecord;
    public RankingMeAdapter adapter;
    public RankingInvAdapter scoreAdapter;
    public LinearLayout hintLayout;
    public TextView hintText;
    public Bitmap shareBitmap;
    public int racingLaps;
    /**
     * True exactly when gameId is non-empty; it selects the adapter and the title, and decides
     * whether lap and score winners are marked.
     */
    public boolean competitionMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("GameMode")) {
            this.gameMode = intent.getIntExtra("GameMode", 0);
        }
        if (intent.hasExtra("GameSceneId")) {
            this.gameSceneId = intent.getStringExtra("GameSceneId");
        }
        if (intent.hasExtra("GameId")) {
            this.gameId = intent.getStringExtra("GameId");
        }
        if (intent.hasExtra("GameMode")) {
            // racingLaps feeds RankingInvAdapter in competition mode; it is read only when a
            // GameMode extra exists, falling back to 5 without RacingLaps, and otherwise stays 0.
            this.racingLaps = intent.getIntExtra("RacingLaps", 5);
        }
        setContentView(R.layout.activity_ranking_list);
        if (!TextUtils.isEmpty(gameId)) {
            competitionMode = true;
        } else {
            competitionMode = false;
        }
        initTitleBar();

        loadFailLayout = findViewById(R.id.load_fail_layout);
        loadFailLayout.setOnClickListener(this);
        rankingListLayout = findViewById(R.id.ranking_list_layout);

        rankingListLayout.setVisibility(View.GONE);
        hintLayout = findViewById(R.id.comm_hint_layout);
        hintText = findViewById(R.id.hint_text);
        hintText.setTextColor(this.getResources().getColor(R.color.color_white));
        ImageView hint_img = findViewById(R.id.hint_img);
        hint_img.setBackgroundResource(R.drawable.hint_img_white);
        // Only the adapter for the current mode is created; the other stays null, which
        // handleResponse checks before use.
        if (competitionMode) {
            this.scoreAdapter = new RankingInvAdapter(this, this.racingLaps);
        } else {
            adapter = new RankingMeAdapter(this);
        }

        RelativeLayout top_custom_layout = findViewById(R.id.top_custom_layout);
        top_custom_layout.setBackgroundColor(this.getResources().getColor(R.color.color_actionbar_ranking_bg));

        TextView share_wx_timeline = findViewById(R.id.round_list_share_wx_timeline);
        share_wx_timeline.setOnClickListener(this); // 分享到朋友圈
        TextView share_wx_session = findViewById(R.id.round_list_share_wx_session);
        share_wx_session.setOnClickListener(this); // 分享到朋友好友

        TextView load_fail_text = findViewById(R.id.load_fail_text);
        load_fail_text.setTextColor(this.getResources().getColor(R.color.color_white));
        ImageView load_fail_img = findViewById(R.id.load_fail_img);
        load_fail_img.setBackgroundResource(R.drawable.loading_img_white);
        this.startRanking();
    }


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
        if (competitionMode) {
            return "比赛成绩";
        }
        return "赛道排行榜";
    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public void onResult(boolean success, String errMsg) {
    }

    @Override
    public boolean isFullScreenInput() {
        return true;
    }


    @Override
    public void onTitleClick(View v) {
        // Dispatches on the clicked view id: the load-fail layout retries, and each share button
        // captures the whole window as a bitmap and passes it to shareImageToWeChat, with 0 for a
        // chat and 1 for the timeline.
        switch (v.getId()) {
            case R.id.load_fail_layout: // 加载失败再刷新
                this.startRanking();
                break;
            case R.id.round_list_share_wx_session: // 分享到朋友
                this.shareBitmap = NetUtils.captureView(getWindow().getDecorView());
                AppUtils.shareImageToWeChat(this.shareBitmap, 0);
                break;
            case R.id.round_list_share_wx_timeline: // 分享到朋友圈
                this.shareBitmap = NetUtils.captureView(getWindow().getDecorView());
                AppUtils.shareImageToWeChat(this.shareBitmap, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards each HTTP result to handleRankingResult through the static onRankingResult.
     */
    public class RankingResultCallback implements HttpResultListener {

        public RankingResultCallback(ApiEndpoints.ApiMethod apiMethod) {
        }

        @Override
        public void onHttpResult(RequestResult requestResult) {
            RankingListActivity.onRankingResult(RankingListActivity.this, requestResult);
        }
    }

    /**
     * 加载排名结果
     */
    public void startRanking() {
        this.loadingDialog = new SpinnerLoadingDialog(this, "", 0, true);
        this.loadingDialog.show();

        // 发起定时请求：
        this.loopRequest = new TrackLapTimeRequest(new RankingResultCallback(ApiEndpoints.ApiMethod.M1getTrackLapTime),
                this.gameMode, this.gameSceneId, this.gameId);

        // The scheduler gets an interval value of 1000 and the single request; polling is stopped
        // through loopRequest.stopLoopCall.
        LoopScheduler loopScheduler = new LoopScheduler(1000);
        loopScheduler.addRequest(loopRequest);
        loopScheduler.startLoop();
    }

    // Event: 用户获取请求结果
    public static void onRankingResult(RankingListActivity activity, RequestResult result) {
        activity.handleRankingResult(result);
    }

    // 根据返回的排名结果进行处理
    public final void handleRankingResult(RequestResult result) {
        String errMsg = "";
        int status;
        RankingListResBean resBean = null;

        // status becomes -9999 when the HTTP call failed and -9998 when the body parsed to null;
        // both go through isLoginValid and errorText like server statuses.
        if (AppUtils.isRequestOk(result)) { //判断服务器端返回状态
            resBean = JsonUtils.fromJson(result.resultStr, new com.google.gson.reflect.TypeToken<RankingListResBean>() {
            }.getType());
            if (null != resBean) {
                errMsg = "";
                status = AppUtils.parseStatus(resBean.getStatus());
            } else {
                status = -9998;
            }
        } else {
            status = -9999;
        }


        // Every branch stops the loop. When the check fails, the null payload shows the load-fail
        // layout, as an error status does.
        if (!AppUtils.isLoginValid(status)) { //检查失败，停止循环请求
            this.loopRequest.stopLoopCall();
            postMessage(buildMessage(ApiEndpoints.ApiMethod.M1getTrackLapTime, null), 0);
        } else {
            errMsg = AppUtils.errorText(status, "");
            if (TextUtils.isEmpty(errMsg)) {
                this.loopRequest.stopLoopCall(); // 停止循环请求
                ArrayList<RankingRecordBean> recordBeans = resBean.getRecords();
                // Server positions are kept only if the first record is non-null with pos above 0;
                // otherwise each row is renumbered 1, 2, 3 in list order.
                boolean hasDbRank = recordBeans.size() > 0 ? (recordBeans.get(0) != null && recordBeans.get(0).getPos() > 0) : false;
                RankingRecordBean recordBest5TimeMin = null;
                RankingRecordBean recordBestScore = null;
                int rankItemNum = 0;
                for (RankingRecordBean record : recordBeans) {
                    if (!hasDbRank) { // 没有排行序号时按列表顺序编号
                        ++rankItemNum;
                        record.setPos(rankItemNum);
                    }
                    // 成绩计算
                    record.calculateBean(competitionMode);
                    if (competitionMode) {
                        // 1、计算最快圈
                        if (recordBest5TimeMin == null) {
                            // A lap counts only if it has at least 8 characters and isn't one of
                            // the three zero forms. Laps are compared as strings, which follows
                            // time order when both share one fixed-width format: "01:02.345" sorts
                            // before "01:10.000". Only a strictly smaller lap replaces the current
                            // one, so among ties the earliest record keeps the mark.
                            if (!TextUtils.isEmpty(record.getBest5Lap()) && record.getBest5Lap().length() >= 8
                                    && !record.getBest5Lap().equals("00.00.000")
                                    && !record.getBest5Lap().equals("00:00:000")
                                    && !record.getBest5Lap().equals("00:00.000")) {
                                recordBest5TimeMin = record;
                            }
                        } else {
                            if (!TextUtils.isEmpty(record.getBest5Lap()) && record.getBest5Lap().length() >= 8
                                    && !record.getBest5Lap().equals("00.00.000")
                                    && !record.getBest5Lap().equals("00:00:000")
                                    && !record.getBest5Lap().equals("00:00.000")
                                    && record.getBest5Lap().compareTo(recordBest5TimeMin.getBest5Lap()) < 0) {
                                recordBest5TimeMin = record;
                            }
                        }
                        // 2、计算最高分
                        if (recordBestScore == null) {
                            // The best score must be above 0 to be marked at all, and only a
                            // strictly higher score replaces it, so among equal scores the
                            // earliest record keeps the mark.
                            if (record.getTotalScore() > 0) {
                                recordBestScore = record;
                            }
                        } else {
                            if (record.getTotalScore() > recordBestScore.getTotalScore()) {
                                recordBestScore = record;
                            }
                        }
                    }
                    // 3、记录自己的成绩
                    if (record.getIsMe() != 0) {
                        this.myRecord = record;
                    }
                }
                // Only the two winning records get the highlight color; the rest are left
                // unchanged here.
                if (recordBest5TimeMin != null) {
                    recordBest5TimeMin.setBestTime5Color(R.color.color_ranking_inv_best_time_bg);
                }
                if (recordBestScore != null) {
                    recordBestScore.setTotalScoreColor(R.color.color_ranking_inv_best_time_bg);
                }
                // View updates are left to handleResponse, which receives the marked response as a
                // message.
                Message msg = buildMessage(ApiEndpoints.ApiMethod.M1getTrackLapTime, resBean);
                postMessage(msg, 0);
            } else {
                this.loopRequest.stopLoopCall();
                postMessage(buildMessage(ApiEndpoints.ApiMethod.M1getTrackLapTime, null), 0);
            }
        }
    }

    @Override
    public void handleResponse(Message msg) {
        if (msg.what == ApiEndpoints.ApiMethod.M1getTrackLapTime.ordinal()) {  // 处理排名返回结果
            // The spinner is dismissed for every outcome and then nulled, so later checks treat it
            // as gone.
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
            RankingListResBean resBean = (RankingListResBean) msg.obj;
            if (resBean != null) {
                this.loadFailLayout.setVisibility(View.GONE);
                ArrayList<RankingRecordBean> recordBeans = resBean.getRecords();
                // An empty record list shows the hint text instead of the list.
                if (recordBeans.size() > 0) {
                    this.hintLayout.setVisibility(View.GONE);
                    rankingListLayout.setVisibility(View.VISIBLE);
                    if (competitionMode) {
                        if (this.scoreAdapter != null) {
                            this.scoreAdapter.rankingList.clear();
                            this.scoreAdapter.rankingList.addAll(recordBeans);
                            this.scoreAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (this.adapter != null) {
                            // In ranking mode the user's own record, which stays null if no record
                            // ever had isMe set, goes to the adapter before its rows are replaced.
                            this.adapter.updateMeResult(this.myRecord);
                            adapter.rankingList.clear();
                            adapter.rankingList.addAll(recordBeans);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    this.hintLayout.setVisibility(View.VISIBLE);
                    rankingListLayout.setVisibility(View.GONE);
                    this.hintText.setText("暂时没有排名，请稍后查看！");
                }
            } else {
                // A null payload, posted for every failure, shows the load-fail layout, which
                // retries on tap.
                this.loadFailLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling through the current request, if startRanking set one.
        this.stopLoopRequest();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * The null check covers the case where startRanking never created a request.
     */
    public void stopLoopRequest() {
        if (this.loopRequest != null) {
            this.loopRequest.stopLoopCall();
        }
    }
}
