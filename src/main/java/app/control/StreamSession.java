/*
 * Holds one stream session: its creation parameters, the main video and audio parts that
 * PlaybackLoop builds and tears down, and a separate overlook video stream started and stopped
 * here. The constructor stores the ControlUI and puts its callback handler in the static handler
 * that UdpHeartbeatClient posts end and warn messages to. isActive is true while either overlook
 * part is still referenced, and PlaybackLoop uses it to decide whether to call stopDecoding.
 */
package app.control;

import android.os.Handler;
import android.view.Surface;

import com.garvirex.epgamer.ControlUI;

/**
 * 流解码会话类。
 */
public class StreamSession {
    public StreamParams params;
    public StreamReceiver overlookReceiver;
    public VideoDecoder overlookRenderer;
    public ControlUI control;
    public static boolean started;
    public VideoDecoder renderer;
    public StreamReceiver receiver;
    public AudioPlayer audio;
    public boolean stopped = false;
    public static int defaultMode;
    /**
     * Static initialisers run in order, so mode starts at 0, the unset defaultMode, and does not
     * follow later changes to defaultMode.
     */
    public static int mode = defaultMode;

    /**
     * Starts the overlook renderer and receiver, and creates nothing when there is no overlook
     * surface. pairId goes in the slot where PlaybackLoop passes videoPairId. Exceptions are only
     * printed.
     */
    public void startDecoding(int pairId) {
        ServerConfig.init();
        try {
            Surface surface = null;
            if ((surface = control.getOverLookSurface()) == null) {
                return;
            }
            overlookRenderer = new VideoDecoder();
            overlookReceiver = new StreamReceiver(overlookRenderer, null, pairId, ServerConfig.videoBcdServerIp, ServerConfig.videoBcdServerPort);
            overlookReceiver.start();
            overlookRenderer.setSurface(surface);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void stopDecoding() {
        ServerConfig.init();
        // Parts are only flagged stopped and dropped, which leaves isActive false.
        if (overlookRenderer != null) {
            overlookRenderer.stopped = true;
            overlookRenderer = null;
        }
        if (overlookReceiver != null) {
            overlookReceiver.stopped = true;
            overlookReceiver = null;
        }

    }

    public static Handler handler;

    public class StreamParams {
        public int videoPairId;
        public int cmdPairId;
        public int frameRate;
        public int maxSpeed;
        public int minSpeed;
        public String userId;
        public String token;
    }

    public StreamSession(String userId, String token, ControlUI control, int videoPairId, int cmdPairId) {
        params = new StreamParams();
        params.videoPairId = videoPairId;
        params.cmdPairId = cmdPairId;
        params.frameRate = 50;
        params.maxSpeed = 90;
        params.minSpeed = 90;
        params.userId = userId;
        params.token = token;
        this.control = control;
        handler = control.getCallbackHandler();
    }

    /**
     * The argument goes straight to setPaused; audio exists only between PlaybackLoop's start and
     * teardown.
     */
    public void setAudioEnabled(boolean paused) {
        audio.setPaused(paused);
    }

    public boolean isActive() {
        return overlookRenderer != null ||
                overlookReceiver != null;
    }
}
