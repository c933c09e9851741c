/*
 * Robolectric tests for racing, game mode 1, on the ControlUI control screen against the stub
 * GameServer, with the user logged in through AppFlow before each test. open builds the screen
 * from an Intent like the one the scene car list sends, fires the video surface's surfaceCreated
 * callbacks and records the screen in opened, so @After can stop its session threads. The first
 * tests let the stub's timing drive laps, VS/Ready and game over. The tests after "rules" cut the
 * server off and post response beans straight to the controller's gameListener handler, so only
 * the given data reaches the screen.
 */
package com.garvirex.epgamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garvirex.epgamer.appui.RankingListActivity;
import com.garvirex.epgamer.appui.SceneFlow;
import com.garvirex.epgamer.bean.response.CurrRoundDataResBean;
import com.garvirex.epgamer.bean.response.GameM1RacingStateResBean;
import com.garvirex.epgamer.bean.response.RoundListResBean;
import com.garvirex.epgamer.customview.JoystickView;
import com.garvirex.epgamer.qx.R;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import app.race.control.RaceControlPanel;
import app.game.dialog.RoundListDialog;
import app.race.control.RacingGameController;
import ui.notify.UiHandler;
import stubs.server.GameServer;
import stubs.wechat.WeChat;

/** Racing (game mode 1) on the control screen: lap timing, drivers, reset, VS/Ready, race state, leaving. */
@RunWith(RobolectricTestRunner.class)
public class RacingTest {
    /**
     * The stub server; its timing fields set lap and countdown lengths, and setRacing configures a
     * scene's race.
     */
    private GameServer server;
    /** The Intent the login opened the home screen with. */
    static Intent home;

    @Before
    public void login() throws Exception {
        home = AppFlow.login();
        server = GameServer.start();
    }

    /** ControlUI as SceneCarListActivity opens it for the scene's car, which the user has locked. */
    public static ControlUI open(GameServer server, String sceneId, String vin, String channelNo, int gameMode, int racingType) {
        server.lockCar(vin, "test");
        return open(new Intent(RuntimeEnvironment.getApplication(), ControlUI.class)
                .putExtra("UserID", "test").putExtra("Token", server.token("test")).putExtra("ChannelNo", channelNo)
                .putExtra("CarModel", 0).putExtra("CarVin", vin).putExtra("OriginalVin", vin).putExtra("GameSceneID", sceneId)
                .putExtra("ScenePlayType", false).putExtra("GameMode", gameMode).putExtra("LimitTime", 5)
                .putExtra("RacingType", racingType).putExtra("RacingLaps", 2).putExtra("RacingTimeout", 20));
    }

    /** ControlUI from the Intent it is started with, its video surface shown. */
    public static ControlUI open(Intent intent) {
        // setup() takes the activity through create, start and resume before the surface callbacks
        // are fired.
        ControlUI ui = Robolectric.buildActivity(ControlUI.class, intent).setup().get();
        // What the window does once the video view shows: its holder's callbacks hear surfaceCreated (the session starts).
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(ui.playSurface).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes holder callbacks does not
        // disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        opened = ui;
        return ui;
    }

    private static ControlUI opened;

    /** The screen's teardown as the app runs it on leaving (no ranking for -8997): its pollers stop. */
    @After
    public void leave() throws InterruptedException {
        // Only a screen still running is told to exit, and postExit is skipped if it is already
        // exiting; run(3000) gives its threads time to stop.
        if (opened != null && !opened.isFinishing()) {
            if (!opened.isExiting) {
                opened.postExit(-8998); // the session's threads stop as when the user leaves
            }
            AppFlow.run(3000);
        }
        if (opened != null && opened.gameHud != null) {
            opened.gameHud.onUiDestroy(-8997);
        }
        opened = null;
    }

    /**
     * Scene 1002 is set to the racing type with 2 laps and timeout 20 before the screen opens on
     * car PC002001 in mode 1.
     */
    private ControlUI race(int racingType) {
        server.setRacing("1002", racingType, 2, 20);
        return open(server, "1002", "PC002001", "HC004004:4004,HiPlay:1004", 1, racingType);
    }

    public static RacingGameController racing(ControlUI ui) {
        // Throws ClassCastException if the mode controller is not the racing one.
        return (RacingGameController) ui.gameHud.modeControl;
    }

    /** Runs the app (main looper and real time) until cond holds, at most maxMillis. */
    public static boolean until(BooleanSupplier cond, long maxMillis) throws InterruptedException {
        return AppFlow.until(cond, maxMillis);
    }

    /** Whether a toast with this text was shown (plain, race or big-hint toast). */
    static boolean toasted(String text) {
        // Checks custom toast views first: the tank text view, or, if that is missing and the
        // toast has a view, the big-hint text view. contentEquals compares the characters, so
        // styled text still matches.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View v = t.getView();
            TextView tv = v == null ? null : v.findViewById(R.id.toast_tank_text);
            tv = tv != null || v == null ? tv : (TextView) v.findViewById(R.id.big_hint_text);
            if (tv != null && text.contentEquals(tv.getText())) {
                return true;
            }
        }
        // Plain text toasts, found by ShadowToast, are the fallback.
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    /**
     * Needs the latest dialog to be an androidx AlertDialog; with no dialog shown, the cast
     * succeeds on null and the button lookup throws.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String text(ControlUI ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    private static boolean throttle(ControlUI ui) {
        return ((JoystickView) ui.findViewById(R.id.throttleJoystick)).getThrottleEnable();
    }

    @Test
    public void lapsAreTimedAndTheLapClockRuns() throws Exception {
        // The lap length is set before opening. The clock text "00:0" and the regexes only allow
        // lap times under 10 seconds.
        server.timing.lapMs = 2000;
        ControlUI ui = race(0);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.control_lap_layout).getVisibility());
        assertTrue(until(() -> toasted("计时开始！"), 5000));
        assertTrue(until(() -> text(ui, R.id.control_cur_lap).startsWith("本圈成绩 00:0"), 3000));
        assertTrue(until(() -> toasted("Lap 2"), 8000));
        assertEquals("Lap 2", text(ui, R.id.control_lap));
        assertTrue(text(ui, R.id.control_last_lap).matches("上圈成绩 00:0\\d\\.\\d{3}"));
        assertTrue(text(ui, R.id.control_best_lap).matches("最佳成绩 00:0\\d\\.\\d{3}"));
        ListView drivers = ui.findViewById(R.id.left_user_list);
        assertTrue(until(() -> drivers.getAdapter().getCount() == 1, 3000));
        assertEquals("测试玩家", ((TextView) drivers.getAdapter().getView(0, null, drivers).findViewById(R.id.race_list_nickname)).getText());
    }

    @Test
    public void aDriverJoiningTheTrackShowsInTheList() throws Exception {
        // Scene 1001 starts with just this user's car; a rival locking PC001002 must show up as a
        // second driver.
        ControlUI ui = open(server, "1001", "PC001001", "HC004001:4001,HiPlay:1001", 1, 0);
        ListView drivers = ui.findViewById(R.id.left_user_list);
        assertTrue(until(() -> drivers.getAdapter().getCount() == 1, 5000));
        server.lockCar("PC001002", "rival");
        assertTrue(until(() -> drivers.getAdapter().getCount() == 2, 5000));
        assertEquals("对手", ((TextView) drivers.getAdapter().getView(1, null, drivers).findViewById(R.id.race_list_nickname)).getText());
    }

    @Test
    public void resetLapDataAfterConfirming() throws Exception {
        ControlUI ui = race(0);
        ui.findViewById(R.id.control_top_reset_laps_time).performClick();
        confirm();
        assertTrue(until(() -> toasted("重置圈道数据成功！"), 5000));
        // The reset must have reached the server exactly once.
        assertEquals(1, server.received("/m1/m1sendLapTimerReset").size());
    }

    @Test
    public void vsReadyCountdownGoThenGameOverOpensTheResult() throws Exception {
        // A 2000 countdown and 1000 laps keep the whole race within the waits below. This screen
        // is opened through SceneFlow from the login's home Intent, not through open(server, ...).
        server.timing.countdownMs = 2000;
        server.timing.lapMs = 1000;
        server.setRacing("1002", 1, 2, 20);
        ControlUI ui = open(SceneFlow.play(SceneFlow.home(home), 1));
        RaceControlPanel panel = racing(ui).uiHelper;
        assertTrue(until(() -> "请按 VS 键发起比赛！".equals(text(ui, R.id.control_right_hint_text)), 5000));
        ui.findViewById(R.id.race_send_vs).performClick();
        confirm();
        assertTrue(until(() -> toasted("发起挑战成功！"), 5000));
        assertTrue(until(() -> "请驾驶到出发区按下Ready键！".equals(text(ui, R.id.control_right_hint_text)), 3000));
        assertEquals("请在出发区按下 Ready 键", text(ui, R.id.control_top_ui_top_hint_text));
        ui.findViewById(R.id.race_send_ready).performClick();
        confirm();
        assertTrue(until(() -> toasted("游戏准备成功！"), 5000));
        // After Ready the button is hidden, and during the countdown the top hint is gone and the
        // throttle is disabled until GO.
        assertEquals(View.INVISIBLE, panel.readyButton.getVisibility());
        assertTrue(until(() -> "开始倒计时！".equals(text(ui, R.id.control_right_hint_text)), 3000));
        assertEquals(View.GONE, panel.topHintLayout.getVisibility());
        assertFalse(throttle(ui));
        assertNotNull(ui.getSupportFragmentManager().findFragmentByTag("GameM1CountdownDialog"));
        assertTrue(until(() -> toasted("GO"), 5000));
        assertEquals("比赛进行中！", text(ui, R.id.control_right_hint_text));
        assertTrue(throttle(ui));
        assertTrue(until(() -> "比赛结束！".equals(text(ui, R.id.control_right_hint_text)), 20000));
        // The ranking Intent carries the game id, which starts with "m1-", and scene 1002; the
        // ranking screen is built from it and must list one score.
        Intent result = AppFlow.nextIntent(RankingListActivity.class, 5000);
        String gameId = result.getStringExtra("GameId");
        assertTrue(gameId.startsWith("m1-"));
        assertEquals("1002", result.getStringExtra("GameSceneId"));
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class, result).setup().get();
        assertTrue(until(() -> ranking.scoreAdapter.getCount() == 1, 5000));
        assertEquals("比赛成绩", ((TextView) ranking.findViewById(R.id.title_text)).getText());
    }

    @Test
    public void leavingAsksThenSendsGameOverAndOpensTheRanking() throws Exception {
        ControlUI ui = race(0);
        // Back asks for confirmation first. After it, the ranking opens with an empty GameId, and
        // exactly one /m1/m1gameOver is sent.
        ui.onBackPressed();
        confirm();
        Intent result = AppFlow.nextIntent(RankingListActivity.class, 10000);
        assertEquals("", result.getStringExtra("GameId"));
        assertTrue(until(() -> server.received("/m1/m1gameOver").size() == 1, 5000));
        assertTrue(ui.isFinishing());
    }

    // ---- rules ----

    /** The race state as RacingStatePoller delivers it (message Notify_Msg_7 through the controller's handler). */
    private static void state(RacingGameController rgc, int racingState, int remainTime, String gameId, int userGameState) throws InterruptedException {
        GameM1RacingStateResBean bean = new GameM1RacingStateResBean();
        bean.racingState = racingState;
        bean.remainTime = remainTime;
        bean.gameId = gameId;
        bean.userGameState = userGameState;
        rgc.gameListener.sendMessage(rgc.gameListener.obtainMessage(UiHandler.NotifyType.Notify_Msg_7.ordinal(), bean));
        AppFlow.run(100);
    }

    /** The screen's pollers from here on reach no server (their failures deliver nothing), so only the given data counts. */
    private static void offline() {
        app.util.ApiEndpoints.setServerHost("127.0.0.2");
    }

    @Test
    public void theReadyCountdownTicksStopsWhenTooFewAreReadyAndTheEndCountdownShows() throws Exception {
        // Racing type 1, then a ready state with 5 left. After 2000 of running the hint reads 3 (5
        // minus 2 seconds).
        ControlUI ui = race(1);
        RacingGameController rgc = racing(ui);
        offline();
        RaceControlPanel panel = rgc.uiHelper;
        state(rgc, 1, 5, "", 0);
        assertEquals(View.INVISIBLE, panel.vsButton.getVisibility());
        assertEquals(View.VISIBLE, panel.topHintLayout.getVisibility());
        assertEquals("5", text(ui, R.id.control_top_ui_top_hint_countdown));
        AppFlow.run(2000);
        assertEquals("3", text(ui, R.id.control_top_ui_top_hint_countdown));
        // The throttle is switched off by hand, so the assertion after state 0 shows that state 0
        // switches it back on.
        rgc.setJoystickThrottle(false);
        state(rgc, 0, 0, "", 0);
        assertTrue(toasted("准备人数不足，无法开始游戏！"));
        assertTrue(throttle(ui));
        assertEquals(View.GONE, panel.topHintLayout.getVisibility());
        // Still 3 after another 2000, so state 0 stopped the countdown.
        AppFlow.run(2000);
        assertEquals("3", text(ui, R.id.control_top_ui_top_hint_countdown));
        // State 4 with a game id and userGameState 1 shows the end countdown from 60 and the
        // finished message.
        state(rgc, 4, 0, "m1-7", 1);
        assertEquals(View.VISIBLE, panel.topHintLayout.getVisibility());
        assertEquals("比赛结束倒计时", text(ui, R.id.control_top_ui_top_hint_text));
        assertEquals("60", text(ui, R.id.control_top_ui_top_hint_countdown));
        assertTrue(toasted("您已完成比赛"));
        assertEquals("您已完成比赛！", text(ui, R.id.control_right_hint_text));
    }

    /** The lap data as CurrRoundPoller delivers it (message Notify_Msg). */
    private static void round(RacingGameController rgc, int laps, int startFlag, String last) throws InterruptedException {
        CurrRoundDataResBean bean = new CurrRoundDataResBean();
        bean.laps = laps;
        bean.startFlag = startFlag;
        bean.lastLapRecord = last;
        bean.bestLapRecord = last;
        rgc.gameListener.sendMessage(rgc.gameListener.obtainMessage(UiHandler.NotifyType.Notify_Msg.ordinal(), bean));
        AppFlow.run(100);
    }

    @Test
    public void clearedLapDataStopsTheLapClockAndResetsToLapOne() throws Exception {
        ControlUI ui = race(0);
        RacingGameController rgc = racing(ui);
        offline();
        // laps 1 with startFlag 1 shows "Lap 2", one more than the laps done; laps 0 with
        // startFlag 0 goes back to Lap 1 and the start hint.
        round(rgc, 1, 1, "00:01.100");
        assertEquals("Lap 2", text(ui, R.id.control_lap));
        round(rgc, 0, 0, "");
        assertEquals("驾驶到计时区开始计时", text(ui, R.id.control_cur_lap));
        assertEquals("Lap 1", text(ui, R.id.control_lap));
    }

    /** The lap summary as RoundListPoller delivers it (message Notify_Msg_2): after a share its buttons are still there to use. */
    @Test
    public void theLapSummaryKeepsItsButtonsAfterASharing() throws Exception {
        ControlUI ui = race(0);
        RacingGameController rgc = racing(ui);
        offline();
        // A new stub is installed, so its requests list holds only the two shares from this test.
        WeChat weChat = new WeChat(RuntimeEnvironment.getApplication());
        TheApp.wxApi = weChat;
        RoundListResBean bean = new RoundListResBean();
        // A summary with "0" laps and an empty record list is enough to open the dialog tagged
        // RoundListDialog.
        bean.laps = "0";
        bean.records = new ArrayList<>();
        rgc.gameListener.sendMessage(rgc.gameListener.obtainMessage(UiHandler.NotifyType.Notify_Msg_2.ordinal(), bean));
        AppFlow.run(100);
        RoundListDialog summary = (RoundListDialog) ui.getSupportFragmentManager().findFragmentByTag("RoundListDialog");
        summary.rootView.findViewById(R.id.round_list_share_wx_session).performClick();
        summary.rootView.findViewById(R.id.round_list_share_wx_timeline).performClick();
        assertEquals(2, weChat.requests.size());
        assertEquals(View.VISIBLE, summary.shareLayout.getVisibility());
        assertEquals(View.VISIBLE, summary.exitButton.getVisibility());
        assertEquals(View.VISIBLE, summary.cancelButton.getVisibility());
        // Cancel must remove the dialog; isAdded turns false after run(100).
        summary.cancelButton.performClick();
        AppFlow.run(100);
        assertFalse(summary.isAdded());
    }
}
