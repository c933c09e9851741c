package com.garvirex.epgamer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirex.epgamer.appui.GameSceneActivity;
import com.garvirex.epgamer.appui.LoginOfficialActivity;
import com.garvirex.epgamer.qx.R;

import java.security.Permission;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import app.control.ServerConfig;
import app.control.UdpHeartbeatClient;
import app.localdb.AppDbHelper;
import app.util.ApiEndpoints;
import stubs.config.ConfigServer;
import stubs.server.GameServer;

/**
 * Drives the app as a user meets it, for the tests and the start command: starts the stand-ins,
 * runs the main looper (fake clock) while the app's threads do real network work, and builds each
 * activity the app starts from the Intent it started it with.
 */
public final class AppFlow {
    private AppFlow() { }

    /** Starts the stand-ins and points the app at this machine; the app's database handle of an earlier run is dropped. */
    public static void startStandIns() throws Exception {
        keepJvmOnAppExit();
        ConfigServer.start();
        GameServer.start();
        ApiEndpoints.setServerHost("127.0.0.1");
        ServerConfig.init(); // its server addresses are taken from serverHost when it loads: from here, this machine
        AppDbHelper.closeDatabase();
        // The heartbeat times its sends by SystemClock, which each test starts afresh: an earlier test's
        // heartbeat thread stops, and this test's login starts its own.
        if (UdpHeartbeatClient.instance != null) {
            UdpHeartbeatClient.instance.setStopped(true);
            UdpHeartbeatClient.instance = null;
        }
        // Robolectric's MediaCodec takes 512-byte inputs unless told; a device's HEVC decoder takes whole frames
        ShadowMediaCodec.addDecoder("video/hevc", new ShadowMediaCodec.CodecConfig(140000, 1000, (in, out) -> in.position(in.limit())));
    }

    /**
     * ControlUI falls back to System.exit from a Timer 3 s (real time) after leaving the game; on a
     * device that ends the app's process, here it would end the test JVM: refused from timer threads.
     */
    private static synchronized void keepJvmOnAppExit() {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    if (Thread.currentThread().getName().startsWith("Timer")) {
                        throw new SecurityException("the app's exit timer does not end the JVM");
                    }
                }
            });
        }
    }

    /** Lets the app run for a while: the main looper's clock advances in small steps, the app's threads get real time. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Lets the app run (main looper and real time) until the condition holds, at most maxMillis of real time; whether it holds. */
    public static boolean until(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** Stand-ins up (game server reset), then the user "test" logs in with the account screen; the Intent that opens the home screen. */
    public static Intent login() throws Exception {
        startStandIns();
        GameServer.start().reset();
        LoginOfficialActivity login = start(LoginOfficialActivity.class);
        ((EditText) login.findViewById(R.id.login_username_edit)).setText("test");
        ((EditText) login.findViewById(R.id.login_pass_edit)).setText("123456");
        login.findViewById(R.id.login_commit_btn).performClick();
        return nextIntent(GameSceneActivity.class, 10000);
    }

    /** Runs the app until it starts an activity of the given class (at most maxMillis of app time), and creates it. */
    public static <T extends Activity> T next(Class<T> cls, long maxMillis) throws InterruptedException {
        return Robolectric.buildActivity(cls, nextIntent(cls, maxMillis)).setup().get();
    }

    /** Runs the app until it starts an activity of the given class; returns the Intent it started it with. */
    public static Intent nextIntent(Class<? extends Activity> cls, long maxMillis) throws InterruptedException {
        for (long t = 0; t <= maxMillis; t += 100) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                if (intent.getComponent().getClassName().equals(cls.getName())) {
                    return intent;
                }
                continue;
            }
            run(100);
        }
        throw new AssertionError("the app did not start " + cls.getSimpleName() + " within " + maxMillis + " ms");
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Prints the view tree of an activity's window: one line a view, with its text. */
    public static void dump(View v, String indent, StringBuilder out) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getVisibility() != View.VISIBLE) {
            text += " (hidden)";
        }
        String id = "";
        try {
            id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            id = " #" + v.getId();
        }
        out.append(indent).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
