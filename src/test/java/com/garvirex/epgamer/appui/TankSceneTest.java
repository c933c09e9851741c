/*
 * Calls SceneFlow.play with 3 from the logged-in home screen and checks that the resulting intent
 * carries game mode 3 and scene 1004. It then builds ControlUI from that intent and waits until
 * its tank screen holds a game id. Finally it checks that the HUD shows 50 shells.
 */
package com.garvirex.epgamer.appui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.qx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.control.tank.TankGameScreen;

/** The tank scene (cars of type 8) opens the control screen in mode 3, which joins the round. */
@RunWith(RobolectricTestRunner.class)
public class TankSceneTest {

    @Test
    public void playingATankOpensControlInModeThreeAndJoinsTheRound() throws Exception {
        Intent intent = SceneFlow.play(SceneFlow.loginToHome(), 3);
        assertEquals(3, intent.getIntExtra("GameMode", -1));
        assertEquals("1004", intent.getStringExtra("GameSceneID"));
        ControlUI ui = Robolectric.buildActivity(ControlUI.class, intent).setup().get();
        // This cast only works if mode 3 gives the HUD a TankGameScreen as its mode control.
        // Otherwise the test fails here with a ClassCastException.
        TankGameScreen tank = (TankGameScreen) ui.gameHud.modeControl;
        SceneFlow.until(() -> !tank.gameId.isEmpty(), 5000);
        assertEquals("x 50", SceneFlow.text(ui.getWindow().getDecorView(), R.id.control_ui_tank_shells));
    }
}
