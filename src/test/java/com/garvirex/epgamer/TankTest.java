/*
 * Exercises the tank battle mode of ControlUI against GameServer: joining by polling for a game
 * id, firing shells, taking hits, the camp lists, the hint bar, buying blood and shells, and the
 * result dialog. Each test logs in and starts GameServer in login, opens scene 1004 through
 * RacingTest.open, and uses joined to wait until TankGameScreen has a game id; leave reuses
 * RacingTest's teardown. The rule tests call offline so the pollers deliver nothing, then push
 * crafted JSON straight into the screen's uiHandler through deliver, so each state change depends
 * only on the data given.
 */
package com.garvirex.epgamer;

import static com.garvirex.epgamer.RacingTest.confirm;
import static com.garvirex.epgamer.RacingTest.text;
import static com.garvirex.epgamer.RacingTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirex.epgamer.bean.SoundPlayBean;
import com.garvirex.epgamer.bean.response.GameM3GameDataResBean;
import com.garvirex.epgamer.bean.response.GameM3GameIdResBean;
import com.garvirex.epgamer.bean.response.GameM3GameResultResBean;
import com.garvirex.epgamer.qx.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.control.ServerConfig;
import app.control.tank.TankGameScreen;
import app.localdb.AppDbHelper;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.SoundManager;
import stubs.device.Car;
import stubs.server.GameServer;
import ui.notify.UiHandler;

/** Tank battle (game mode 3) on the control screen: a scene of type 8 opens ControlUI in mode 3. */
@RunWith(RobolectricTestRunner.class)
public class TankTest {
    /**
     * Set anew in login for each test; the tests drive player counts, locks, hits and coins
     * through it.
     */
    private GameServer server;

    @Before
    public void login() throws Exception {
        AppFlow.login();
        server = GameServer.start();
    }

    /** ControlUI for the tank scene 1004's first car (blue camp), as SceneCarListActivity opens it. */
    @After
    public void leave() throws InterruptedException {
        // Teardown is delegated to RacingTest's leave through a new instance of that class.
        new RacingTest().leave();
    }

    private ControlUI openTank() {
        // Mode 3 is the tank mode, so ui.gameHud.modeControl is a TankGameScreen in every test
        // that opens the screen this way.
        return RacingTest.open(server, "1004", "PC004001", "HC004006:4006,HiPlay:1006", 3, 0);
    }

    /** The screen opened and its round joined. */
    private TankGameScreen joined(ControlUI ui) throws InterruptedException {
        TankGameScreen tank = (TankGameScreen) ui.gameHud.modeControl;
        // gameId stays empty until a round is joined, so a non-empty id marks the join; the assert
        // fails if that takes longer than 5000.
        assertTrue(until(() -> !tank.gameId.isEmpty(), 5000));
        return tank;
    }

    /** Whether a tank toast (three parts) with this text was shown. */
    private static boolean tankToasted(String text) {
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View v = t.getView();
            // Only toasts with the tank layout hold toast_tank_text3, so plain text toasts,
            // including those from the shop, are skipped here.
            if (v != null && v.findViewById(R.id.toast_tank_text3) != null) {
                String s = "";
                // The three parts are joined with no separator, so an expected string must carry
                // whatever spaces the parts themselves hold.
                for (int id : new int[]{R.id.toast_tank_text, R.id.toast_tank_text2, R.id.toast_tank_text3}) {
                    s += ((TextView) v.findViewById(id)).getText();
                }
                if (s.equals(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String result(TankGameScreen tank) {
        // Callers must first wait until both resultDialog and its dialog are non-null; otherwise
        // this throws a NullPointerException.
        return ((TextView) tank.resultDialog.getDialog().findViewById(R.id.game_result_content)).getText().toString();
    }

    private static SoundPlayBean sound(TankGameScreen tank, String file) {
        // SoundManager's resourceMap is keyed first by the screen's soundId and then by the file
        // name.
        return SoundManager.getInstance().resourceMap.get(tank.soundId).get(file);
    }

    /** From here on the screen's pollers reach no server (failures deliver nothing), so only the given data counts. */
    private static void offline() {
        ApiEndpoints.setServerHost("127.0.0.2");
    }

    /** A /m3/m3getGameData (msg Notify_Msg_2) or /m3/m3getGameId (Notify_Msg) answer, as the tasks deliver it. */
    private static void deliver(TankGameScreen tank, UiHandler.NotifyType type, Class<?> bean, String data) throws InterruptedException {
        // Wraps the data in the status 0 envelope the server answers with, so JsonUtils builds the
        // same response bean a task would.
        Object res = JsonUtils.fromJson("{\"status\":\"0\",\"data\":" + data + "}", bean);
        // The message's what is the NotifyType ordinal and its obj is the bean, as the tasks send
        // it; AppFlow.run then lets the handler process it.
        tank.uiHandler.sendMessage(tank.uiHandler.obtainMessage(type.ordinal(), res));
        AppFlow.run(100);
    }

    private static void gameData(TankGameScreen tank, int blood, int fireState, int gameOver) throws InterruptedException {
        // fireState 1 toasts a hit and 2 a kill, and gameOver 1 ends the round, as the fire state
        // test shows.
        deliver(tank, UiHandler.NotifyType.Notify_Msg_2, GameM3GameDataResBean.class,
                "{\"blood\":" + blood + ",\"fireState\":" + fireState + ",\"gameOver\":" + gameOver + ",\"target\":\"敌军\"}");
    }

    private static void buy(ControlUI ui, int buttonId) {
        ui.findViewById(buttonId).performClick();
        // confirm accepts the purchase dialog that the button opens.
        confirm();
    }

    // ---- jobs ----

    @Test
    public void joiningPollsForAGameIdThroughAFailedPollUntilARivalComes() throws Exception {
        // With two players needed and only this car locked, no game id can come until lockCar adds
        // a rival.
        server.setMinPlayers("1004", 2);
        ControlUI ui = openTank();
        TankGameScreen tank = (TankGameScreen) ui.gameHud.modeControl;
        AppFlow.run(2500);
        // At least two requests within 2500 show that the screen polls again after an answer
        // without a game.
        assertTrue(server.received("/m3/m3getGameId").size() >= 2);
        assertEquals("", tank.gameId);
        assertTrue(tank.loadingDialog.isShowing());
        offline(); // a poll that gets no answer (-9999) polls on
        AppFlow.run(2500);
        // The host is restored before the rival joins so that the next poll reaches the server.
        ApiEndpoints.setServerHost("127.0.0.1");
        server.lockCar("PC004002", "rival");
        joined(ui);
        // Once the round is joined, the loading dialog is dropped to null, not only hidden.
        assertNull(tank.loadingDialog);
    }

    @Test
    public void firingSendsMsg7WithTheRequestAndShellTypeFlags() throws Exception {
        Car car = Car.start(ServerConfig.mtu, ServerConfig.audioEnabled);
        // reset clears the car's counters so that shots() starts from 0 for this test.
        car.reset();
        ControlUI ui = openTank();
        TankGameScreen tank = joined(ui);
        ui.findViewById(R.id.control_ui_fire_right).performClick();
        assertTrue(until(() -> car.shots() == 1, 3000));
        assertEquals(0, car.lastShotType());
        // One normal shell fired takes the count from 50 to 49.
        assertEquals("x 49", text(ui, R.id.control_ui_tank_shells));
        // The fire animation view is attached to renderLayout while it plays.
        assertSame(tank.renderLayout, tank.fireBoomView.getParent());
        ui.findViewById(R.id.control_ui_fire_right_high_explosive).performClick();
        assertTrue(until(() -> car.shots() == 2, 3000));
        assertEquals(1, car.lastShotType());
        // The expected label comes from formatCount applied to heats - 1, so the test does not
        // depend on how many high-explosive shells the round started with.
        assertEquals(tank.formatCount(tank.heats - 1), text(ui, R.id.control_ui_tank_shells_h));
        assertTrue(until(() -> car.lastTankLevels()[4] == 0, 3000));
    }

    @Test
    public void hitsLowerTheBloodAndBeingDestroyedShowsTheResult() throws Exception {
        ControlUI ui = openTank();
        TankGameScreen tank = joined(ui);
        // The first hit by the bot shows 90 in the blood field, then three more calls with a last
        // argument of 1 destroy the tank.
        server.tankHit("1004", "bot", "test", 0);
        assertTrue(until(() -> "90".equals(text(ui, R.id.control_ui_blood_text_tank)), 3000));
        assertTrue(tankToasted("被 机器人 击中"));
        assertSame(tank.renderLayout, tank.hitView.getParent());
        for (int i = 0; i < 3; i++) {
            server.tankHit("1004", "bot", "test", 1);
        }
        assertTrue(until(() -> tank.resultDialog != null && tank.resultDialog.getDialog() != null, 8000));
        assertTrue(tankToasted("被 机器人 击毁，继续加油哦！"));
        // gameState 2 here follows being destroyed, while the game-over test sees 1 when time runs
        // out.
        assertEquals(2, tank.gameState);
        assertEquals("0", text(ui, R.id.control_ui_blood_text_tank));
        assertTrue(result(tank).startsWith("您的坦克已被击毁\n"));
    }

    @Test
    public void roleCampAndScoresShowAndTheCampListsOpen() throws Exception {
        ControlUI ui = openTank();
        TankGameScreen tank = joined(ui);
        assertTrue(until(() -> text(ui, R.id.control_tank_left_role).startsWith("角色："), 5000));
        assertTrue(text(ui, R.id.control_tank_left_camp).startsWith("阵营："));
        // Roles reversed: the player hits the bot, so the left panel's damaged count becomes 1 and
        // destroyed stays 0.
        server.tankHit("1004", "test", "bot", 0);
        assertTrue(until(() -> "1".equals(text(ui, R.id.control_tank_left_damaged)), 5000));
        assertEquals("0", text(ui, R.id.control_tank_left_destroyed));
        ui.findViewById(R.id.control_tank_left_user_list).performClick();
        AppFlow.run(300);
        View dialog = tank.leftPanel.userListDialog.getDialog().getWindow().getDecorView();
        ListView red = dialog.findViewById(R.id.tank_track_users_list_left);
        ListView blue = dialog.findViewById(R.id.tank_track_users_list_right);
        // The left (red) list holds only the bot, and the right (blue) list holds the player with
        // the damage just counted.
        assertEquals(1, red.getAdapter().getCount());
        assertEquals("机器人", ((TextView) red.getAdapter().getView(0, null, red).findViewById(R.id.tank_track_user_list_nickname)).getText());
        View me = blue.getAdapter().getView(0, null, blue);
        assertEquals("测试玩家", ((TextView) me.findViewById(R.id.tank_track_user_list_nickname)).getText());
        assertEquals("1", ((TextView) me.findViewById(R.id.tank_track_user_list_damaged)).getText());
        dialog.findViewById(R.id.game_tank_track_confirm_btn).performClick();
        AppFlow.run(300);
        // The confirm button dismisses the fragment, so it is no longer added.
        assertFalse(tank.leftPanel.userListDialog.isAdded());
    }

    @Test
    public void battleMessagesShowInTheHintBarForTenSeconds() throws Exception {
        ControlUI ui = openTank();
        joined(ui);
        View hint = ui.findViewById(R.id.control_tank_right_hint_layout);
        AppFlow.run(2500);
        assertTrue(server.received("/m3/m3TankMsg").size() >= 1);
        assertEquals(View.INVISIBLE, hint.getVisibility()); // the first message only sets the start
        server.tankHit("1004", "bot", "test", 0);
        assertTrue(until(() -> hint.getVisibility() == View.VISIBLE, 5000));
        assertEquals("机器人 击中了 蓝方 测试玩家", text(ui, R.id.control_tank_right_hint_text).trim());
        // 11000 covers the ten-second display with a margin of one second.
        AppFlow.run(11000);
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    @Test
    public void buyingBloodAndShellsCostsCoins() throws Exception {
        ControlUI ui = openTank();
        joined(ui);
        buy(ui, R.id.control_tank_right_buy_blood);
        assertTrue(until(() -> ShadowToast.showedToast("购买血量成功！"), 5000));
        assertTrue(until(() -> "200".equals(text(ui, R.id.control_ui_blood_text_tank)), 3000));
        // Buying shells afterwards takes the coins from 800 to 700, so shells cost 100.
        assertEquals(800, server.coins("test"));
        buy(ui, R.id.control_tank_right_buy_shells);
        assertTrue(until(() -> ShadowToast.showedToast("购买弹药成功！"), 5000));
        assertEquals("x 80", text(ui, R.id.control_ui_tank_shells));
        // A single tap and confirm sends exactly one purchase request.
        assertEquals(1, server.received("/gameStore/tank/purchaseBullet").size());
        assertEquals(700, server.coins("test"));
    }

    @Test
    public void endingEarlyShowsTheResultThenPlayAgainOrAutoExit() throws Exception {
        ControlUI ui = openTank();
        TankGameScreen tank = joined(ui);
        // Kept so that a changed id later shows that a new round started.
        String first = tank.gameId;
        ui.onBackPressed();
        confirm();
        assertTrue(until(() -> tank.resultDialog != null && tank.resultDialog.getDialog() != null, 5000));
        // Going back and confirming ends the round early with exactly one m3gameOver request.
        assertEquals(1, server.received("/m3/m3gameOver").size());
        assertTrue(result(tank).startsWith("战斗尚未结束\n消耗导弹：0 枚"));
        // The right button plays again: m3AgainGame is sent, a new game id arrives, and the screen
        // stays open.
        tank.resultDialog.getDialog().findViewById(R.id.game_result_right_btn).performClick();
        assertTrue(until(() -> !tank.gameId.equals(first), 5000));
        assertEquals(1, server.received("/m3/m3AgainGame").size());
        assertFalse(ui.isFinishing());
        ui.onBackPressed();
        confirm();
        assertTrue(until(() -> tank.resultDialog != null && tank.resultDialog.getDialog() != null, 5000));
        // After the second result nothing happens for 14500, then the screen finishes within the
        // next 3000, which places the auto exit between those two times.
        AppFlow.run(14500);
        assertFalse(ui.isFinishing());
        assertTrue(until(ui::isFinishing, 3000));
    }

    // ---- rules ----

    @Test
    public void firingNeedsAmmoAndAFullCooldownRing() throws Exception {
        ControlUI ui = openTank();
        TankGameScreen tank = joined(ui);
        offline();
        // Two shells and no high-explosive ones, with fireInterval 1; the waits of 1100 below let
        // the cooldown ring fill between shots.
        deliver(tank, UiHandler.NotifyType.Notify_Msg, GameM3GameIdResBean.class,
                "{\"gameId\":\"g2\",\"defaultBlood\":100,\"fireInterval\":1,\"shells\":2,\"heats\":0}");
        View fire = ui.findViewById(R.id.control_ui_fire_left);
        fire.performClick();
        fire.performClick(); // the ring is still filling
        assertEquals(1, tank.shellsFired);
        AppFlow.run(1100);
        fire.performClick();
        // The second shot, after the ring has filled, empties the two shells.
        assertEquals("x 0", text(ui, R.id.control_ui_tank_shells));
        AppFlow.run(1100);
        fire.performClick();
        // The fourth tap, with no shells left, fires nothing and shows the out-of-ammo toast
        // instead.
        assertEquals(2, tank.shellsFired);
        assertTrue(ShadowToast.showedToast("抱歉，弹药已用尽"));
        ui.findViewById(R.id.control_ui_fire_right_high_explosive).performClick(); // no server count: none
        assertTrue(ShadowToast.showedToast("抱歉，高爆弹已用尽"));
        assertEquals(0, tank.heatsFired);
    }

    @Test
    public void eachFireStateHasItsToastAndLowBloodLoopsUntilTheEnd() throws Exception {
        ControlUI ui = openTank();
        TankGameScreen tank = joined(ui);
        offline();
        // Robolectric's SoundPool does not load from a file descriptor: the sounds get the ids a device gives them
        String[] files = {"tank_run.mp3", "tank_fire.mp3", "tank_hit.mp3", "tank_low_blood.mp3"};
        for (int i = 0; i < files.length; i++) {
            // Ids 1 to 4 follow the array order, giving each sound an id so that its playing state
            // can be tracked.
            sound(tank, files[i]).setSoundId(i + 1);
        }
        // The sound's file descriptor must point at the same offset in the asset as a fresh openFd
        // of that file.
        assertEquals(ui.getAssets().openFd("tank_hit.mp3").getStartOffset(), sound(tank, "tank_hit.mp3").getAfd().getStartOffset());
        gameData(tank, 100, 1, 0);
        assertTrue(tankToasted("击中 敌军，干的好！"));
        gameData(tank, 100, 2, 0);
        assertTrue(tankToasted("击毁 敌军，干的好！"));
        // Hitting or destroying the enemy shows only a toast and makes no hit overlay.
        assertNull(tank.hitView);
        assertFalse(sound(tank, "tank_low_blood.mp3").isPlaying());
        // Blood of 20 starts the low-blood loop.
        gameData(tank, 20, 0, 0);
        assertEquals("20", text(ui, R.id.control_ui_blood_text_tank));
        assertTrue(sound(tank, "tank_low_blood.mp3").isPlaying());
        gameData(tank, 20, 0, 1); // game over: the loop stops, the result is fetched (state 1, time is up)
        assertFalse(sound(tank, "tank_low_blood.mp3").isPlaying());
        assertEquals(1, tank.gameState);
        // Offline, the result fetch fails and toasts a failure, after which the screen finishes by
        // itself.
        assertTrue(until(() -> ShadowToast.showedToast("坦克大战总结获取失败！"), 5000));
        assertTrue(until(ui::isFinishing, 5000));
    }

    @Test
    public void bloodCanBeBoughtOncePerRound() throws Exception {
        ControlUI ui = openTank();
        TankGameScreen tank = joined(ui);
        buy(ui, R.id.control_tank_right_buy_blood);
        assertTrue(until(() -> ShadowToast.showedToast("购买血量成功！"), 5000));
        ui.findViewById(R.id.control_tank_right_buy_blood).performClick();
        assertTrue(ShadowToast.showedToast("每局比赛只能购买一次血量！"));
        // The second tap is refused on the phone, so the server sees only one blood purchase.
        assertEquals(1, server.received("/gameStore/tank/purchaseBlood").size());
        // a new round's game id gives the purchase back
        deliver(tank, UiHandler.NotifyType.Notify_Msg, GameM3GameIdResBean.class,
                "{\"gameId\":\"g2\",\"defaultBlood\":100,\"fireInterval\":1,\"shells\":50,\"heats\":5}");
        // After the new round's game id a purchase is accepted again, which makes a second
        // request.
        buy(ui, R.id.control_tank_right_buy_blood);
        assertTrue(until(() -> server.received("/gameStore/tank/purchaseBlood").size() == 2, 5000));
    }

    @Test
    public void aResultWithoutDataShowsTheDialogAndEndingWithoutAStoredLoginExits() throws Exception {
        ControlUI ui = openTank();
        TankGameScreen tank = joined(ui);
        offline();
        // A data value of null still gives a response bean, and the screen shows its fallback text
        // in the result dialog.
        deliver(tank, UiHandler.NotifyType.Notify_Msg_3, GameM3GameResultResBean.class, "null");
        assertTrue(until(() -> tank.resultDialog != null && tank.resultDialog.getDialog() != null, 3000));
        assertEquals("抱歉，暂未获取到比赛结果！请尝试重新进入！", result(tank));
        // With the User table emptied there is no stored login, and ending the round from the back
        // button then finishes the screen.
        AppDbHelper.getDatabase().execSQL("DELETE FROM User");
        ui.onBackPressed();
        confirm();
        AppFlow.run(100);
        assertTrue(until(ui::isFinishing, 5000));
    }
}
