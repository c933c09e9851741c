/*
 * Drives the app's first launch under Robolectric from SplashActivity to UpdateConfigActivity,
 * where the consent dialog's agree or cancel button decides whether config is fetched and
 * LoginActivity opens. Each test starts from the servers set up in standIns, and the helpers open
 * the update screen and read the consent flag that agreeing or declining writes. The tests check
 * that flag, the UMConfigure initialisation, which screens finish, the tap-to-retry after a failed
 * config fetch, and how bad speed entries in the config are read.
 */
package com.garvirex.epgamer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvirex.epgamer.appui.LoginActivity;
import com.garvirex.epgamer.appui.SplashActivity;
import com.garvirex.epgamer.appui.UpdateConfigActivity;
import com.garvirex.epgamer.qx.R;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.control.ServerConfig;
import stubs.config.ConfigServer;

/** The start: Splash → UpdateConfig (consent, config) → Login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void standIns() throws Exception {
        // Runs before each test, so any ConfigServer setting a test makes comes after this setup.
        AppFlow.startStandIns();
    }

    private UpdateConfigActivity openUpdateConfig() throws Exception {
        AppFlow.start(SplashActivity.class);
        // AppFlow.next waits up to 1000 for the splash screen to hand over and returns the
        // UpdateConfigActivity it opened.
        return AppFlow.next(UpdateConfigActivity.class, 1000);
    }

    private static boolean consent() {
        // Reads the boolean under key _i in the eggamer preferences. A missing key reads as false,
        // so this alone can't tell a refusal from a first run, which is why the decline test also
        // checks contains.
        return RuntimeEnvironment.getApplication().getSharedPreferences("eggamer", Context.MODE_PRIVATE).getBoolean("_i", false);
    }

    @Test
    public void firstRunAcceptLoadsConfigAndOpensLogin() throws Exception {
        UpdateConfigActivity update = openUpdateConfig();
        // The latest dialog is the consent prompt, and agreeing must both store consent and
        // initialise UMConfigure before the config load goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        assertTrue(consent());
        assertTrue(UMConfigure.initialized);
        LoginActivity login = AppFlow.next(LoginActivity.class, 15000);
        assertNotNull(login.findViewById(R.id.third_login_wx));
        // The update screen is finished by the time login has opened.
        assertTrue(update.isFinishing());
    }

    @Test
    public void declineStoresRefusalAndFinishes() throws Exception {
        UpdateConfigActivity update = openUpdateConfig();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(consent());
        // The key must exist: a refusal is stored as false rather than left absent, and that is
        // what sets it apart from a first run.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("eggamer", Context.MODE_PRIVATE).contains("_i"));
        assertTrue(update.isFinishing());
    }

    @Test
    public void configFailureShowsHintAndTapRetries() throws Exception {
        ConfigServer.start().failing = true;
        UpdateConfigActivity update = openUpdateConfig();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        TextView hint = update.findViewById(R.id.update_config_hint);
        // Polls in steps of 100, at most 150 times, because the failing fetch ends asynchronously;
        // the loop stops as soon as the hint shows.
        for (int i = 0; i < 150 && !"配置更新失败，点击屏幕重试".contentEquals(hint.getText()); i++) {
            AppFlow.run(100);
        }
        assertEquals("配置更新失败，点击屏幕重试", hint.getText().toString());
        // ConfigServer.start() is called again before the tap, and the retry is then expected to
        // reach login.
        ConfigServer.start();
        View root = update.findViewById(R.id.update_config_layout);
        // performClick returns true only when a click listener is set, so this asserts that the
        // whole layout takes the retry tap.
        assertTrue(root.performClick());
        AppFlow.next(LoginActivity.class, 15000);
    }

    /** A config whose speed lists hold a bad entry or fewer than three speeds: the bad one counts as 0.2, and the start goes on. */
    @Test
    public void badOrShortSpeedListsStillLoadTheConfig() throws Exception {
        // The parsed config overwrites these static arrays for the whole process, so the originals
        // are saved here and put back in finally for later tests.
        float[] speeds = ServerConfig.speedParams, arrma = ServerConfig.speedParamsArrmaSenton;
        try {
            // Traced from the asserts, the leading 2 is not kept as a speed and each non-number
            // becomes 0.2: "2,0.38,x" gives {0.38, 0.2} and "2,0.3,0.4,y,0.6" gives {0.3, 0.4,
            // 0.2, 0.6}.
            ConfigServer.start().speedItems = "\"speed_params\":\"2,0.38,x\",\"speed_params_ARRMA_SENTON\":\"2,0.3,0.4,y,0.6\"";
            openUpdateConfig();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
            AppFlow.next(LoginActivity.class, 15000);
            // A delta of 0f demands exact float equality.
            assertArrayEquals(new float[]{0.38f, 0.2f}, ServerConfig.speedParams, 0f);
            assertArrayEquals(new float[]{0.3f, 0.4f, 0.2f, 0.6f}, ServerConfig.speedParamsArrmaSenton, 0f);
        } finally {
            ServerConfig.speedParams = speeds;
            ServerConfig.speedParamsArrmaSenton = arrma;
        }
    }
}
