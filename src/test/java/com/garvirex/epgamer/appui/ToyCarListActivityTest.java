/*
 * These tests log in, press Start on StartGameActivity and follow the app into ToyCarListActivity.
 * The shared setup, openCarList, returns once the adapter has cars and the list view has more than
 * one child. Each test then reads rows, the notice and the intents that AppFlow reports. The
 * second test also compares the control intent with the GameServer stub's token and coin state.
 */
package com.garvirex.epgamer.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.garvirex.epgamer.AppFlow;
import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.qx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.GameServer;

/** The older car list: StartGame → ToyCarList, its list and notice, Play, no coins, the user icon. */
@RunWith(RobolectricTestRunner.class)
public class ToyCarListActivityTest {

    private static ToyCarListActivity openCarList() throws Exception {
        SceneFlow.loginToHome();
        StartGameActivity start = AppFlow.start(StartGameActivity.class);
        start.findViewById(R.id.game_start_btn).performClick();
        // Pressing Start must also finish StartGameActivity, so the test fails if it stays open.
        assertTrue(start.isFinishing());
        ToyCarListActivity cars = AppFlow.next(ToyCarListActivity.class, 1000);
        // A non-empty adapter is not enough, because rows must be laid out before SceneFlow.row or
        // tapCar can find their views.
        SceneFlow.until(() -> cars.carAdapter.getCount() > 0 && cars.carListView.getChildCount() > 1, 10000);
        return cars;
    }

    @Test
    public void startGameOpensTheCarListWithNoticeAndUserIcon() throws Exception {
        ToyCarListActivity cars = openCarList();
        assertEquals(12, cars.carAdapter.getCount());
        assertEquals("竞速车 001", SceneFlow.text(SceneFlow.row(cars.carListView, 0), R.id.toycar_list_carid));
        // The notice text can appear after the list, so it is polled for up to 5 seconds.
        SceneFlow.until(() -> SceneFlow.text(cars.getWindow().getDecorView(), R.id.carlist_system_notice).contains("每日签到可领取金币"), 5000);
        cars.findViewById(R.id.top_custom_right_img).performClick();
        AppFlow.nextIntent(UserActivity.class, 1000);
    }

    @Test
    public void playOpensControlAndNoCoinsOffersFeedback() throws Exception {
        ToyCarListActivity cars = openCarList();
        SceneFlow.tapCar(cars.carListView, 0, R.id.toycar_startplay_btn);
        Intent control = AppFlow.nextIntent(ControlUI.class, 10000);
        assertEquals("test", control.getStringExtra("UserID"));
        assertEquals("HC004001:4001,HiPlay:1001", control.getStringExtra("ChannelNo"));
        assertEquals(GameServer.start().token("test"), control.getStringExtra("Token"));

        // With zero coins for user test, Play on the second car shows the feedback dialog instead
        // of opening ControlUI.
        GameServer.start().setCoins("test", 0);
        SceneFlow.tapCar(cars.carListView, 1, R.id.toycar_startplay_btn);
        AlertDialog feedback = SceneFlow.dialog();
        assertEquals("对不起，没有可玩时长了，反馈意见有机会获得体验时长！", SceneFlow.message(feedback));
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.nextIntent(FeedBackActivity.class, 1000);
    }
}
