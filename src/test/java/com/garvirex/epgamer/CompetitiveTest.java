/*
 * Runs the competitive game mode against the local GameServer with shortened round timings, plus a
 * test of the idle kick in another scene. Setup logs in through RacingTest and lowers scene 1003's
 * minimum to one player, so a single user can start a round. It also marks the first-run guide as
 * seen. The tests read the waiting layout, the joystick and the result dialog fragment, and wait
 * on them with RacingTest.until while the app runs. Teardown leaves the game through RacingTest.
 */
package com.garvirex.epgamer;

import static com.garvirex.epgamer.RacingTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvirex.epgamer.appui.SceneFlow;
import com.garvirex.epgamer.qx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.game.dialog.GameSceneResultDialog;
import app.scene.CountdownTicker;
import stubs.server.GameServer;

/** The competitive scene (game mode 2): waiting, countdown, play, result, play again; and the idle kick. */
@RunWith(RobolectricTestRunner.class)
public class CompetitiveTest {
    /**
     * The same server instance the login started; start() is called again only to get hold of it.
     */
    private GameServer server;

    @Before
    public void login() throws Exception {
        // Login is borrowed from RacingTest, which also stores the home screen later read through
        // RacingTest.home.
        new RacingTest().login();
        server = GameServer.start();
        // With one player enough for scene 1003, the round starts without waiting for others.
        server.setMinPlayers("1003", 1);
        // Prepare 1 s, countdown 2 s and play 2 s make a round last about 5 s, so the waits below
        // of 5 s to 12 s cover it.
        server.timing.prepareMs = 1000;
        server.timing.countdownMs = 2000;
        server.timing.playMs = 2000;
        // a user who has seen the first-run guide
        RuntimeEnvironment.getApplication().getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE).edit().putInt("guide1", 1).commit();
    }

    @After
    public void leave() throws InterruptedException {
        new RacingTest().leave();
    }

    private ControlUI open() {
        // Opens scene 1003 directly with its car, its channel list and game mode 2.
        return RacingTest.open(server, "1003", "PC003001", "HC004006:4006,HiPlay:1006", 2, 0);
    }

    private static GameSceneResultDialog result(ControlUI ui) {
        // The result dialog is looked up by fragment tag; null means it is not shown yet.
        return (GameSceneResultDialog) ui.getSupportFragmentManager().findFragmentByTag("GameResultDialog");
    }

    private static boolean playing(ControlUI ui) {
        // Play has begun once the waiting layout is gone and the direction stick has become
        // visible; before that the stick is INVISIBLE.
        return ui.findViewById(R.id.wait_start_layout).getVisibility() == View.GONE
                && ui.findViewById(R.id.directionJoystick).getVisibility() == View.VISIBLE;
    }

    @Test
    public void waitCountdownPlayThenTheResultAndPlayAgainStartsANewRound() throws Exception {
        // The scene is reached the way a user does: home screen, then the scene list entry for
        // mode 2.
        ControlUI ui = RacingTest.open(SceneFlow.play(SceneFlow.home(RacingTest.home), 2));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.wait_start_layout).getVisibility());
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.directionJoystick).getVisibility());
        assertTrue(until(() -> "游戏将在倒计时结束时开始".contentEquals(((TextView) ui.findViewById(R.id.wait_game_start_hint)).getText()), 5000));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.wait_game_start_countdown).getVisibility());
        assertTrue(until(() -> playing(ui), 5000));
        // Up to 12 s for the prepare, countdown and play phases to pass and the result to appear.
        assertTrue(until(() -> result(ui) != null, 12000));
        GameSceneResultDialog dialog = result(ui);
        ListView rows = dialog.getView().findViewById(R.id.game_result_list);
        // Two result rows; row 1 is checked as this test's user.
        assertEquals(2, rows.getAdapter().getCount());
        View me = rows.getAdapter().getView(1, null, rows);
        assertEquals("测试玩家", ((TextView) me.findViewById(R.id.detail_item_1)).getText());
        assertEquals("胜利", ((TextView) me.findViewById(R.id.detail_item_2)).getText());
        // The right button counts down from 30 seconds before leaving the game.
        assertEquals("退出游戏(30)", ((Button) dialog.getView().findViewById(R.id.game_result_right_btn)).getText());
        // The balance is read before play-again, so the 30-coin charge below is measured against
        // it.
        int coins = server.coins("test");
        // Play-again returns the screen to the waiting layout at once, before the server has
        // answered.
        dialog.getView().findViewById(R.id.game_result_left_btn).performClick();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.wait_start_layout).getVisibility());
        assertTrue(until(() -> server.received("/gameScene/againGame").size() == 1, 5000));
        // One play-again request costs 30 coins.
        assertTrue(until(() -> server.coins("test") == coins - 30, 3000));
        assertTrue(until(() -> playing(ui), 8000));
        assertFalse(ui.isFinishing());
    }

    @Test
    public void theResultQuitsTheGameAfterThirtySeconds() throws Exception {
        ControlUI ui = open();
        assertTrue(until(() -> result(ui) != null, 12000));
        // After 29 s more of app time, the countdown that began at 30 has reached 1 and the screen
        // is still open.
        AppFlow.run(29000);
        assertEquals("退出游戏(1)", ((Button) result(ui).getView().findViewById(R.id.game_result_right_btn)).getText());
        assertFalse(ui.isFinishing());
        // 5 s more passes the end of the countdown, so the result dialog's timeout has left the
        // game.
        AppFlow.run(5000);
        assertTrue(ui.isFinishing());
    }

    @Test
    public void idleDriverIsWarnedAtTenSecondsAndLeavesAtZero() throws Exception {
        // Scene 1002 in game mode 1, where ControlUI creates an idle ticker.
        ControlUI ui = RacingTest.open(server, "1002", "PC002001", "HC004004:4004,HiPlay:1004", 1, 0);
        CountdownTicker ticker = ui.idleTicker;
        assertNotNull(ticker);
        // the idle seconds pass in the app's time
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 30000));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = warning.findViewById(android.R.id.message);
        // The warning first reads 10 s left, then counts down by one each second.
        assertTrue(message.getText().toString().endsWith("游戏将在 10s 后退出"));
        assertTrue(until(() -> message.getText().toString().endsWith("游戏将在 9s 后退出"), 3000));
        // Confirming the warning resets the ticker to more than 60 s, so the screen stays open for
        // now.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.run(100);
        assertTrue(ticker.getSeconds() > 60);
        assertFalse(ui.isFinishing());
        // With no input after the reset, the ticker runs out again and the screen finishes.
        assertTrue(until(ui::isFinishing, 30000));
    }
}
