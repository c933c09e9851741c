/*
 * Robolectric tests drive a scene's car list. Each test logs in, opens a scene with
 * SceneFlow.openScene, and uses SceneFlow.tapCar to open car rows and press their buttons. The
 * stub server's lock, online and coin state is changed to steer each outcome. Results are read
 * from the next Intent started, from toasts, from alert dialogs and from the server's request log.
 * ServerConfig.shareLookEnabled is a static switch that one test turns on, so the @After method
 * resets it for the tests that follow.
 */
package com.garvirex.epgamer.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.control.ServerConfig;
import app.util.GameDivisionHolder;

import com.garvirex.epgamer.AppFlow;
import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.qx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GameServer;

/** A scene's car list: cars, details, poll, Play and its lock answers, Try, reward, ranking, Back. */
@RunWith(RobolectricTestRunner.class)
public class SceneCarListActivityTest {

    @After
    public void configDefault() {
        // The static flag outlives the test, so without this reset the Try button could show in
        // later tests.
        ServerConfig.shareLookEnabled = false;
    }

    @Test
    public void carListShowsCarsDetailsOnlineCountAndFollowsTheServer() throws Exception {
        SceneCarListActivity cars = SceneFlow.openScene(SceneFlow.loginToHome(), 0);
        GameServer server = GameServer.start();
        ListView list = cars.carListView;
        // Scene 1001 has three cars.
        assertEquals(3, cars.carAdapter.getCount());
        assertEquals("自由驾驶场", SceneFlow.text(cars.getWindow().getDecorView(), R.id.title_text));
        assertEquals("在线：1", SceneFlow.text(cars.getWindow().getDecorView(), R.id.top_custom_right_text2));
        // SceneFlow.row adds the list's header count, so position 1 is the second car.
        assertEquals("越野车 002", SceneFlow.text(SceneFlow.row(list, 1), R.id.toycar_list_carid));
        assertEquals("空闲", SceneFlow.text(SceneFlow.row(list, 1), R.id.toycar_list_state));
        // Clicking the row opens its details, and the detail list has three entries.
        SceneFlow.row(list, 1).findViewById(R.id.toycar_list_item_layout).performClick();
        SceneFlow.until(() -> SceneFlow.row(list, 1).findViewById(R.id.toycar_detail_layout).getVisibility() == View.VISIBLE, 3000);
        assertEquals(3, ((ListView) SceneFlow.row(list, 1).findViewById(R.id.toycar_detail_list)).getAdapter().getCount());

        // The rival takes the second car. The list's own polling must show it as taken and hide
        // its Play button.
        server.lockCar("PC001002", "rival");
        SceneFlow.until(() -> "占用".equals(SceneFlow.text(SceneFlow.row(list, 1), R.id.toycar_list_state)), 8000);
        assertEquals(View.GONE, SceneFlow.row(list, 1).findViewById(R.id.toycar_startplay_btn).getVisibility());
    }

    @Test
    public void playLocksTheCarAndOpensControlWithTheSceneExtras() throws Exception {
        SceneCarListActivity cars = SceneFlow.openScene(SceneFlow.loginToHome(), 0);
        SceneFlow.until(() -> GameDivisionHolder.getDivisionId() > 0, 5000); // the division loop
        SceneFlow.tapCar(cars.carListView, 0, R.id.toycar_startplay_btn);
        Intent control = AppFlow.nextIntent(ControlUI.class, 10000);
        assertEquals("test", control.getStringExtra("UserID"));
        // The token passed on must be the one the server issued to the test user.
        assertEquals(GameServer.start().token("test"), control.getStringExtra("Token"));
        assertEquals("HC004001:4001,HiPlay:1001", control.getStringExtra("ChannelNo"));
        assertEquals("1001", control.getStringExtra("GameSceneID"));
        assertTrue(control.getStringExtra("EagleEyesJson").contains("5001"));
        assertEquals(0, control.getIntExtra("GameMode", -1));
        assertEquals(10, control.getIntExtra("LimitTime", -1));
        // The default is true, so the check only passes if the screen sends false explicitly.
        assertFalse(control.getBooleanExtra("ScenePlayType", true));
        // After Play, the adapter's pending car must be locked by this user.
        assertTrue(cars.carAdapter.pendingCar.isMyLocked());
    }

    @Test
    public void lockAnswersTakenOfflineAndNoCoins() throws Exception {
        SceneCarListActivity cars = SceneFlow.openScene(SceneFlow.loginToHome(), 0);
        GameServer server = GameServer.start();
        SceneFlow.until(() -> GameDivisionHolder.getDivisionId() > 0, 5000);
        SceneFlow.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // entry reward

        // The first car is locked by the rival before the tap, and the getSceneInfo count is taken
        // so the reload that follows the refusal can be detected.
        server.lockCar("PC001001", "rival");
        int loads = server.received("/gameScene/getSceneInfo").size();
        SceneFlow.tapCar(cars.carListView, 0, R.id.toycar_startplay_btn);
        SceneFlow.until(() -> "车辆已被占用，请刷新后重试！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The reload must have happened and the refresh must be over before the next tap.
        SceneFlow.until(() -> server.received("/gameScene/getSceneInfo").size() > loads && !cars.refreshLayout.isRefreshing(), 5000);

        // The second car goes offline, which gives a different toast.
        server.setCarOnline("PC001002", false);
        SceneFlow.tapCar(cars.carListView, 1, R.id.toycar_startplay_btn);
        SceneFlow.until(() -> "车辆已离线，请刷新后重试！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        SceneFlow.until(() -> !cars.refreshLayout.isRefreshing(), 5000);

        // With a zero balance, Play on the third car shows the top-up dialog, and its confirm
        // button opens the order screen.
        server.setCoins("test", 0);
        SceneFlow.tapCar(cars.carListView, 2, R.id.toycar_startplay_btn);
        AlertDialog coins = SceneFlow.dialog();
        assertEquals("对不起，您的金币不足了，充值后即可畅快体验！", SceneFlow.message(coins));
        coins.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.nextIntent(SubmitOrderActivity.class, 1000);
    }

    @Test
    public void tryOpensThePreviewOfATakenCar() throws Exception {
        ServerConfig.shareLookEnabled = true; // the config's share-look switch
        GameSceneActivity home = SceneFlow.loginToHome();
        // The car is locked before the scene opens, so the Try button is tapped on a car that is
        // already taken.
        GameServer.start().lockCar("PC001001", "rival");
        SceneCarListActivity cars = SceneFlow.openScene(home, 0);
        SceneFlow.tapCar(cars.carListView, 0, R.id.toycar_trysee_btn);
        Intent preview = AppFlow.nextIntent(ControlUI.class, 10000);
        // The preview uses the same channel as a Play of that car and is marked by the TrySee
        // extra.
        assertEquals("TrySee", preview.getStringExtra("TrySee"));
        assertEquals("HC004001:4001,HiPlay:1001", preview.getStringExtra("ChannelNo"));
    }

    @Test
    public void entryRewardOnceAndBackQuitsTheScene() throws Exception {
        GameSceneActivity home = SceneFlow.loginToHome();
        GameServer server = GameServer.start();
        SceneCarListActivity cars = SceneFlow.openScene(home, 0);
        AlertDialog reward = SceneFlow.dialog();
        // The first entry grants 500 coins.
        assertEquals("欢迎您来到游戏，系统已赠送您500金币，快来体验吧！", SceneFlow.message(reward));
        reward.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The balance is 1000 + 500 = 1500 on the server.
        assertEquals(1500, server.coins("test"));

        cars.findViewById(R.id.title_back).performClick(); // the title bar's back arrow
        assertTrue(cars.isFinishing());
        // Leaving sends exactly one quitScene.
        SceneFlow.until(() -> server.received("/gameScene/quitScene").size() == 1, 5000);

        SceneFlow.openScene(home, 0);
        // Re-entering sends the reward request a second time, but no new reward dialog may show.
        SceneFlow.until(() -> server.received("/welfare/getHGCoin").size() == 2, 5000);
        AppFlow.run(500);
        assertFalse(reward.isShowing());
        // The latest dialog may be a spinner, so only a showing AlertDialog fails the check.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
