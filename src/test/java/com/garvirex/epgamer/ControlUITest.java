/*
 * Drives ControlUI against a local Car and GameServer, and checks what reaches the car and the
 * decoder. The Car records control levels, packet counts, heartbeat fields and its video, preview
 * and overlook streams. Each test opens the screen from an Intent with the extras the car lists
 * send, fakes the surface creation the window would report, and runs the app with AppFlow until a
 * condition holds. The static opened field lets teardown send the exit code and wait, so streams
 * and timers stop before the next test. Robolectric's HEVC decoder is replaced so the bytes fed to
 * it can be compared with the frames the car built.
 */
package com.garvirex.epgamer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvirex.epgamer.appui.LoginOfficialActivity;
import com.garvirex.epgamer.appui.SceneFlow;
import com.garvirex.epgamer.qx.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import app.control.ServerConfig;
import stubs.device.Car;
import stubs.device.VideoLink;
import stubs.server.GameServer;

/** The control screen as the car lists open it: driving, video, preview, eagle eye, heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class ControlUITest {
    /**
     * A Car started per test, with the MTU and audio setting the app loaded through ServerConfig.
     */
    private Car car;
    /**
     * Static so teardown can reach the screen each open call created; reset to null after each
     * test.
     */
    private static ControlUI opened;
    /** What the HEVC decoder (Robolectric's MediaCodec) was fed, one entry per input buffer. */
    private final List<byte[]> decoded = new ArrayList<>();

    @Before
    public void standIns() throws Exception {
        // Starts the servers and config first, so ServerConfig's values are set before the car
        // reads them.
        AppFlow.startStandIns();
        car = Car.start(ServerConfig.mtu, ServerConfig.audioEnabled);
        // Replaces the decoder AppFlow registered with one that copies every input buffer into
        // decoded. The list is locked because the decoder's thread writes to it while the test
        // thread reads it.
        ShadowMediaCodec.addDecoder("video/hevc", new ShadowMediaCodec.CodecConfig(140000, 1000, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            synchronized (decoded) {
                decoded.add(b);
            }
        }));
    }

    /** Leaves the game, so that its streams and control packets end with the test. */
    @After
    public void leave() throws InterruptedException {
        // Exit is sent only if the screen has not already finished; 2.5 s of running lets the exit
        // and its packets complete.
        if (opened != null && !opened.isFinishing()) {
            opened.postExit(-8998);
            AppFlow.run(2500);
        }
        opened = null;
    }

    /** ControlUI with the extras ToyCarListActivity / SceneCarListActivity send, its video surface created. */
    private static ControlUI open(String... extras) throws InterruptedException {
        // Base extras for pair ids 3 (video) and 7. The extras passed in come as key/value pairs:
        // an odd count throws, and a repeated key such as ChannelNo replaces the base value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlUI.class)
                .putExtra("UserID", "u1").putExtra("Token", "t1").putExtra("ChannelNo", "HC:3,HiPlay:7").putExtra("CarModel", 0);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(intent);
    }

    /** ControlUI from the Intent it is started with, its video surface created. */
    private static ControlUI open(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume; the result is also kept in
        // opened for teardown.
        ControlUI ui = opened = Robolectric.buildActivity(ControlUI.class, intent).setup().get();
        // A null surface is enough here, since the recording decoder only collects bytes.
        createSurface(ui.playSurface, null);
        // 300 ms lets the screen start its sessions after the surface callback.
        AppFlow.run(300);
        return ui;
    }

    /** What the window does once a SurfaceView is shown: its holder's callbacks hear surfaceCreated. */
    private static void createSurface(SurfaceView view, Surface surface) {
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        // The proxy answers getSurface with the given surface and passes every other call on to
        // Robolectric's fake holder.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, a));
        // The callbacks are iterated over a copy, so a callback that registers or removes one
        // during surfaceCreated does not break the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(fake.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, with no modifier state; one call is one touch of
        // the view at (x, y).
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static boolean until(java.util.function.BooleanSupplier cond, long maxMillis) throws InterruptedException {
        return AppFlow.until(cond, maxMillis);
    }

    @Test
    public void sticksDriveTheCarOverHiplay() throws Exception {
        // Logs in, goes home and opens scene 0, so the screen gets the scene's channel list and
        // token.
        ControlUI ui = open(SceneFlow.play(SceneFlow.home(AppFlow.login()), 0));
        // Entering the game through a scene leaves the first-run guide marked as seen (value 1).
        assertEquals(1, ui.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE).getInt("guide1", 0));
        View throttle = ui.findViewById(R.id.directionJoystick);
        View steer = ui.findViewById(R.id.throttleJoystick);
        // x = c (half the height) with y = 0 touches the stick at its top edge.
        float c = throttle.getHeight() / 2f;
        touch(throttle, MotionEvent.ACTION_DOWN, c, 0);
        // The other stick is touched at its right edge, at the same height offset.
        touch(steer, MotionEvent.ACTION_DOWN, steer.getWidth(), c);
        // Both touches together must produce exactly these three levels at the car.
        assertTrue(until(() -> Arrays.equals(car.lastLevels(), new int[]{67, 113, 67}), 3000));
        // The control packets carry pair id 4001, taken from the channel list of scene 0.
        assertEquals(4001, car.controlPairId());
        // Counts packets of type 2 from here; ten more within 3 s shows control packets keep being
        // sent while the sticks are held.
        int before = car.count(2);
        assertTrue(until(() -> car.count(2) >= before + 10, 3000));
        touch(throttle, MotionEvent.ACTION_UP, c, 0);
        // Releasing the first stick returns the first level to 50.
        assertTrue(until(() -> car.lastLevels()[0] == 50, 3000));
        // a gamepad: left stick pushed up, right stick (Z) to the right
        MotionEvent.PointerCoords pad = new MotionEvent.PointerCoords();
        pad.setAxisValue(MotionEvent.AXIS_Y, -1f);
        pad.setAxisValue(MotionEvent.AXIS_Z, 1f);
        MotionEvent.PointerProperties id = new MotionEvent.PointerProperties();
        // Pointer coords, one pointer and SOURCE_JOYSTICK make this a gamepad move that the
        // activity receives as a generic motion event.
        ui.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{id},
                new MotionEvent.PointerCoords[]{pad}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
        // The gamepad must produce the same three levels as the touches above.
        assertTrue(until(() -> Arrays.equals(car.lastLevels(), new int[]{67, 113, 67}), 3000));
    }

    @Test
    public void carVideoReachesTheDecoderAndLatencyShows() throws Exception {
        ControlUI ui = open();
        // More than 5 frames sent shows the video stream is running.
        assertTrue(until(() -> car.video.framesSent() > 5, 5000));
        TextView latency = ui.findViewById(R.id.StateShow);
        // The status text shows a latency as digits followed by ms.
        assertTrue(until(() -> latency.getText().toString().matches("\\d+ms"), 5000));
        byte[] header = VideoLink.header();
        // Two conditions under the lock: some buffer starts with the stream header, and some
        // buffer equals a whole frame the car built. The header check compares only the first
        // header.length bytes.
        assertTrue(until(() -> {
            synchronized (decoded) {
                return decoded.stream().anyMatch(b -> b.length >= header.length && Arrays.equals(Arrays.copyOf(b, header.length), header))
                        && decoded.stream().anyMatch(b -> Arrays.equals(b, car.video.frame(decodedId(b))));
            }
        }, 5000));
        // The video stream uses pair id 3, from "HC:3" in the base ChannelNo.
        assertEquals(3, car.video.pairId());
    }

    /** The frame id whose bytes the stand-in built (its body depends on the id): searched among recent ones. */
    private long decodedId(byte[] b) {
        // Counts down from the newest frame id, at most 100 ids back and not below 2; gives -1
        // when no recent frame matches.
        for (long id = car.video.lastFrameId(); id > 1 && id > car.video.lastFrameId() - 100; id--) {
            if (Arrays.equals(b, car.video.frame(id))) {
                return id;
            }
        }
        return -1;
    }

    @Test
    public void previewPlaysSixtySecondsThenExits() throws Exception {
        // TrySee marks a preview; the ChannelNo here replaces the base one, so both ids are 5.
        ControlUI ui = open("TrySee", "TrySee", "ChannelNo", "HC:5,HiPlay:5");
        assertTrue(until(() -> car.preview.active(), 3000));
        // The preview stream uses pair id 5 from the replaced channel list.
        assertEquals(5, car.preview.pairId());
        // During the preview the settings button and the direction stick stay hidden.
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.BtnSetting).getVisibility());
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.directionJoystick).getVisibility());
        // Up to 70 s, so the 60 s preview has time to end and close the screen.
        assertTrue(until(ui::isFinishing, 70000));
        // The play-time label reads zero once the preview has ended.
        assertEquals("00:00:00", ((TextView) ui.findViewById(R.id.play_time_Tv)).getText().toString());
    }

    @Test
    public void eagleEyeStreamStartsAndATapStopsIt() throws Exception {
        // One eagle-eye camera on channel 2 is passed as JSON.
        ControlUI ui = open("EagleEyesJson", "{\"eagleEyes\":[{\"name\":\"north\",\"channelNo\":2}]}");
        View button = ui.findViewById(R.id.BtnOverLook);
        // A down and an up together make the tap; the confirm dialog that follows is accepted
        // below.
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.run(100);
        SurfaceView overlook = ui.findViewById(R.id.videoOverlook);
        assertEquals(View.VISIBLE, overlook.getVisibility());
        // The overlook view gets a real Surface built on a SurfaceTexture.
        createSurface(overlook, new Surface(new SurfaceTexture(0)));
        assertTrue(until(() -> car.overlook.active() && car.overlook.framesSent() > 0, 5000));
        // The overlook stream's pair id 2 matches channelNo in the JSON.
        assertEquals(2, car.overlook.pairId());
        // A tap on the overlook view hides it and stops its stream.
        overlook.performClick();
        assertEquals(View.GONE, overlook.getVisibility());
        assertTrue(until(() -> !car.overlook.active(), 5000));
        // The main video keeps running after the overlook stops.
        assertTrue(car.video.active());
    }

    /** The user logs in (LoginOfficialActivity), which stores the login and starts the session heartbeat. */
    private static GameServer login() throws Exception {
        // Also returns the same GameServer instance, which the caller needs for tokens and locks.
        AppFlow.login();
        return GameServer.start();
    }

    @Test
    public void callForHelpThenThirtySecondCoolDown() throws Exception {
        GameServer server = login();
        // The car is locked to user "test", and the server's token for that user is passed as the
        // Token extra, so the rescue request is accepted.
        server.lockCar("PC001001", "test");
        ControlUI ui = open("ChannelNo", "HC004001:4001,HiPlay:1001", "OriginalVin", "PC001001", "Token", server.token("test"));
        View help = ui.findViewById(R.id.BtnCallForHelp);
        help.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.run(100);
        // The confirmed call succeeds when its success toast appears within 5 s.
        assertTrue(until(() -> "呼叫成功！请耐心等待！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Exactly one rescue request reached the server.
        assertEquals(1, server.received("/racingCar/rescue").size());
        help.performClick();
        // A second tap inside the cool-down shows a toast and no dialog.
        assertEquals("30s内只能发起一次救援，请稍后再试！", ShadowToast.getTextOfLatestToast());
        long asked = SystemClock.uptimeMillis();
        // Taps once per second of app time until a confirm dialog shows again, for at most 90 s.
        while (!ShadowDialog.getLatestDialog().isShowing() && SystemClock.uptimeMillis() - asked < 90000) {
            AppFlow.run(1000);
            help.performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog comes back no sooner than 30 s after the first call.
        assertTrue(SystemClock.uptimeMillis() - asked >= 30000);
    }

    /** The server's heartbeat answers: "warn" shows the warning, "end" ends the session. */
    @Test
    public void heartbeatWarnShowsTheWarningAndEndEndsTheSession() throws Exception {
        login();
        ControlUI ui = open();
        // The heartbeat reports channelState 1 once the session is up, and carries the logged-in
        // user's id.
        assertTrue(until(() -> "1".equals(car.heartbeatField("channelState")), 10000));
        assertEquals("test", car.heartbeatField("userID"));
        // A warn reply with code 3 shows the warning dialog with its message.
        car.heartbeatReply("warn", "3", "");
        assertTrue(until(() -> ui.warningDialog != null && ui.warningDialog.isShowing(), 5000));
        assertEquals("您的驾驶行为可能会损坏赛车，请按赛道指示谨慎驾驶赛车！",
                ((TextView) ui.warningDialog.findViewById(android.R.id.message)).getText().toString());
        // An end reply with code 5010 finishes the screen.
        car.heartbeatReply("end", "5010", "");
        assertTrue(until(ui::isFinishing, 5000));
        // After ending, the car receives at least three packets of type 4.
        assertTrue(until(() -> car.count(4) >= 3, 3000));
    }

    /** A stick's gesture taken over by the system (ACTION_CANCEL): the car's levels go back to rest. */
    @Test
    public void aCancelledStickGestureStopsTheCar() throws Exception {
        ControlUI ui = open(SceneFlow.play(SceneFlow.home(AppFlow.login()), 0));
        View throttle = ui.findViewById(R.id.directionJoystick);
        float c = throttle.getHeight() / 2f;
        touch(throttle, MotionEvent.ACTION_DOWN, c, 0);
        // Pressing the stick moves the first level away from 50.
        assertTrue(until(() -> car.lastLevels()[0] != 50, 3000));
        touch(throttle, MotionEvent.ACTION_CANCEL, c, 0);
        // ACTION_CANCEL must return the first level to 50, as a release does.
        assertTrue(until(() -> car.lastLevels()[0] == 50, 3000));
    }

    /** The decoder fails mid-stream: the one started in its place draws on the same surface, from the header. */
    @Test
    public void aDecoderStartedAgainAfterAnErrorDrawsOnTheSurfaceFromTheHeader() throws Exception {
        // Input buffers in the order they were fed, with null where the decoder failed.
        List<byte[]> fed = new ArrayList<>();
        int failAt = 8;
        ShadowMediaCodec.addDecoder("video/hevc", new ShadowMediaCodec.CodecConfig(140000, 1000, (in, out) -> {
            synchronized (fed) {
                // The ninth input (index 8) throws. A null is stored first so the list still
                // grows, and index 8 marks the failure.
                if (fed.size() == failAt) {
                    fed.add(null);
                    throw new IllegalStateException("decoder error");
                }
                byte[] b = new byte[in.remaining()];
                in.get(b);
                fed.add(b);
            }
        }));
        // The same base extras as open(), built here because a real Surface is needed before the
        // first frame.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlUI.class)
                .putExtra("UserID", "u1").putExtra("Token", "t1").putExtra("ChannelNo", "HC:3,HiPlay:7").putExtra("CarModel", 0);
        ControlUI ui = opened = Robolectric.buildActivity(ControlUI.class, intent).setup().get();
        createSurface(ui.playSurface, new Surface(new SurfaceTexture(0)));
        assertTrue(until(() -> {
            synchronized (fed) {
                // More than failAt + 1 entries means the replacement decoder has taken at least
                // one buffer.
                return fed.size() > failAt + 1;
            }
        }, 15000));
        byte[] header = VideoLink.header();
        byte[] first;
        synchronized (fed) {
            // Index 9 is the first buffer fed after the failure, so it must begin with the stream
            // header.
            first = fed.get(failAt + 1);
        }
        assertArrayEquals(header, Arrays.copyOf(first, header.length));
        // MediaCodec's private mHasSurface field is read by reflection to see whether the current
        // decoder was configured with a surface.
        java.lang.reflect.Field hasSurface = android.media.MediaCodec.class.getDeclaredField("mHasSurface");
        hasSurface.setAccessible(true);
        assertTrue(hasSurface.getBoolean(ui.mController.renderer.decoder));
    }

    /** The camera stick pushed down and to the right turns the camera between back (270) and right (360). */
    @Test
    public void cameraStickDownRightTurnsBetweenBackAndRight() throws Exception {
        ControlUI ui = open();
        View cam = ui.findViewById(R.id.camJoystick);
        // Touching the bottom-right corner of the camera stick points the third level between 270
        // and 360.
        touch(cam, MotionEvent.ACTION_DOWN, cam.getWidth(), cam.getHeight());
        assertTrue(until(() -> car.lastLevels() != null && car.lastLevels()[2] > 270 && car.lastLevels()[2] < 360, 3000));
        // Moving to the bottom centre gives exactly 270.
        touch(cam, MotionEvent.ACTION_MOVE, cam.getWidth() / 2f, cam.getHeight());
        assertTrue(until(() -> car.lastLevels()[2] == 270, 3000));
    }

    /** A heartbeat "end" that carries no refcode still ends the session, as the car being offline. */
    @Test
    public void heartbeatEndWithoutRefcodeEndsTheSession() throws Exception {
        login();
        ControlUI ui = open();
        assertTrue(until(() -> "1".equals(car.heartbeatField("channelState")), 10000));
        // A null refcode in the end reply.
        car.heartbeatReply("end", null, "");
        assertTrue(until(ui::isFinishing, 5000));
        // With no refcode, the session ends with the offline toast.
        assertEquals("当前设备已离线，请尝试重新进入！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A pause whose video surface stays (no surfaceCreated on resume) leaves no car session until it
     * comes back: the overlook button does nothing meanwhile. Leaving the screen ends its 20 ms timer.
     */
    @Test
    public void overlookTapWithoutSessionAndTheTimerEndsWithTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlUI.class)
                .putExtra("UserID", "u1").putExtra("Token", "t1").putExtra("ChannelNo", "HC:3,HiPlay:7").putExtra("CarModel", 0)
                .putExtra("EagleEyesJson", "{\"eagleEyes\":[{\"name\":\"north\",\"channelNo\":2}]}");
        // The controller is kept, so the test can pause, resume and later destroy the activity
        // itself.
        ActivityController<ControlUI> controller = Robolectric.buildActivity(ControlUI.class, intent).setup();
        ControlUI ui = opened = controller.get();
        createSurface(ui.playSurface, null);
        AppFlow.run(300);
        // Resuming without a new surfaceCreated leaves the screen with no car session.
        controller.pause().resume();
        View button = ui.findViewById(R.id.BtnOverLook);
        // This tap comes while there is no session, and the button does nothing.
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
        // A new surfaceCreated restores the session; 2.5 s lets it start again.
        createSurface(ui.playSurface, null);
        AppFlow.run(2500);
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
        // With the session back, the same tap opens the overlook confirm dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ui.postExit(-8998);
        assertTrue(until(ui::isFinishing, 5000));
        // Destroying the activity must cancel mTimer.
        controller.pause().stop().destroy();
        try {
            // A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching
            // fail means the timer was still live.
            ui.mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0L);
            fail("the control timer still runs after onDestroy");
        } catch (IllegalStateException cancelled) {
            // a cancelled Timer takes no more tasks
        }
    }
}
