package com.garvirex.epgamer.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.game.dialog.SpinnerLoadingDialog;
import app.util.ApiEndpoints;

import com.garvirex.epgamer.AppFlow;
import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.qx.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.GameServer;
import stubs.wechat.WeChat;

/** The track leaderboard (from the racing scene's car list) and the lap summary, each shared to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    /**
     * These three fields are set fresh by login() before each test.
     */
    private GameSceneActivity home;
    private GameServer server;
    private WeChat weChat;

    @Before
    public void login() throws Exception {
        home = SceneFlow.loginToHome();
        server = GameServer.start();
        weChat = new WeChat(RuntimeEnvironment.getApplication());
        // Shares now land in weChat.requests, which sharedScene reads.
        TheApp.wxApi = weChat;
        // With each simulated lap at 300 ms, holding a car for a second or more records laps.
        server.timing.lapMs = 300;
    }

    /** The image share the app last sent to WeChat, and to which scene. */
    private int sharedScene() {
        // Only the newest request is checked, so each share click is asserted right after it is
        // made.
        SendMessageToWX.Req req = (SendMessageToWX.Req) weChat.requests.get(weChat.requests.size() - 1);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        // req.scene tells a chat share from a timeline share.
        return req.scene;
    }

    @Test
    public void theTrackLeaderboardOpensFromTheSceneAndSharesToWeChat() throws Exception {
        // The car is locked for the rival first and then handed to the test user, so the board
        // ends up with exactly one entry, the rival's.
        server.lockCar("PC002001", "rival");
        Thread.sleep(1000);
        server.lockCar("PC002001", "test"); // the rival's laps are recorded as the car changes hands
        SceneCarListActivity cars = SceneFlow.openScene(home, 1);
        cars.findViewById(R.id.top_custom_right_gif).performClick();
        // The title bar's right gif on the car list opens the leaderboard.
        RankingListActivity ranking = AppFlow.next(RankingListActivity.class, 5000);
        assertEquals("赛道排行榜", ((TextView) ranking.findViewById(R.id.title_text)).getText());
        SceneFlow.until(() -> ranking.adapter.getCount() == 1, 5000);
        ListView list = ranking.findViewById(R.id.ranking_list);
        // getView with a null convertView builds the first row directly from the adapter, whatever
        // the list has laid out.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.ranking_list_nickname);
        assertEquals("对手", name.getText());
        ranking.findViewById(R.id.round_list_share_wx_session).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneSession, sharedScene());
        ranking.findViewById(R.id.round_list_share_wx_timeline).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sharedScene());
    }

    @Test
    public void theLapSummaryListsTheLapsAndShares() throws Exception {
        server.lockCar("PC002001", "test");
        // 1200 ms at 300 ms per lap gives completed laps for the summary to list.
        Thread.sleep(1200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoundListActivity.class).putExtra("GameSceneID", "1002");
        RoundListActivity rounds = Robolectric.buildActivity(RoundListActivity.class, intent).setup().get();
        // Any lap count is accepted, because the number recorded within the sleep can vary.
        SceneFlow.until(() -> rounds.sizeText.getText().toString().matches("本次您完成\\d+圈"), 5000);
        AppFlow.run(200);
        // The first line must be R1, and each further line is Rn with a time under one second in
        // mm:ss.mmm form, separated by newlines.
        assertTrue(rounds.valueText.getText().toString().matches("R1 00:00\\.\\d{3}(\\nR\\d 00:00\\.\\d{3})*"));
        assertTrue(rounds.bestText.getText().toString().matches("单圈最优成绩：00:00\\.\\d{3}"));
        rounds.findViewById(R.id.round_list_share_wx_timeline).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sharedScene());
    }

    /** A leaderboard asked for with a token the server no longer takes: the spinner closes and the load-fail layout shows. */
    @Test
    public void aRefusedTokenShowsTheLoadFailLayout() throws Exception {
        // After this the server refuses every issued token, so the leaderboard request fails.
        server.revokeTokens();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class)
                .putExtra("GameMode", 1).putExtra("GameSceneId", "1002");
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
        SceneFlow.until(() -> ranking.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE, 5000);
        // The screen's spinner field must be cleared once the failure is handled.
        assertTrue(ranking.loadingDialog == null);
    }

    /** The leaderboard's loading spinner, shown while the server has not answered yet, is closed by Back. */
    @Test
    public void backClosesTheLoadingSpinner() throws Exception {
        // The socket accepts the request and never answers, so the spinner stays up.
        try (ServerSocket silent = new ServerSocket(GameServer.PORT, 50, InetAddress.getByName("127.0.0.2"))) {
            ApiEndpoints.setServerHost("127.0.0.2");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class)
                    .putExtra("GameMode", 1).putExtra("GameSceneId", "1002");
            RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
            // Read right after setup, while the request is still pending.
            SpinnerLoadingDialog spinner = ranking.loadingDialog;
            assertTrue(spinner.isShowing());
            View window = spinner.getWindow().getDecorView();
            // Back is sent to the dialog's own window as a down/up pair, as a hardware key would
            // be.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            AppFlow.run(100);
            assertFalse(spinner.isShowing());
        }
    }
}
