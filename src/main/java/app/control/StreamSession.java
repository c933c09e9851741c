package app.control;

import android.os.Handler;
import android.view.Surface;

import com.garvirex.epgamer.ControlUI;

/**
 * 流解码会话类。
 */
public class StreamSession {
    public StreamParams params;
    public StreamReceiver surfaceDecoder;
    public VideoDecoder surfaceRenderer;
    public ControlUI control;
    public static boolean started;
    public VideoDecoder renderer;
    public StreamReceiver decoder;
    public AudioPlayer audio;
    public boolean stopped = false;
    public static int defaultMode;
    /**
     * Static initialisers run in order and defaultMode has none, so mode starts at 0. Later writes
     * to defaultMode do not change mode.
     */
    public static int mode = defaultMode;

    /**
     * Starts the overlook renderer and decoder, and creates nothing when there is no overlook
     * surface. i goes in the slot where PlaybackLoop passes the width. Exceptions are only
     * printed.
     */
    public void startDecoding(int i) {
        ServerConfig.init();
        try {
            Surface surface = null;
            if ((surface = control.getOverLookSurface()) == null) {
                return;
            }
            surfaceRenderer = new VideoDecoder();
            surfaceDecoder = new StreamReceiver(surfaceRenderer, null, i, ServerConfig.videoBcdServerIp, ServerConfig.videoBcdServerPort);
            surfaceDecoder.start();
            surfaceRenderer.setSurface(surface);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stops only the overlook pair. A second call finds both null and does nothing beyond
     * ServerConfig.init.
     */
    public void stopDecoding() {
        ServerConfig.init();
        if (surfaceRenderer != null) {
            surfaceRenderer.stopped = true;
            surfaceRenderer = null;
        }
        if (surfaceDecoder != null) {
            surfaceDecoder.stopped = true;
            surfaceDecoder = null;
        }

    }

    public static Handler handler;

    public class StreamParams {
        public int width;
        public int height;
        public int frameRate;
        public int maxSpeed;
        public int minSpeed;
        public String url;
        public String token;
    }

    public StreamSession(String url, String token, ControlUI control, int width, int height) {
        params = new StreamParams();
        params.width = width;
        params.height = height;
        params.frameRate = 50;
        params.maxSpeed = 90;
        params.minSpeed = 90;
        params.url = url;
        params.token = token;
        this.control = control;
        // handler is static, so each new session replaces the previous session's handler.
        handler = control.getCallbackHandler();
    }

    /**
     * audio exists only while PlaybackLoop is playing, so call this only then.
     */
    public void setAudioEnabled(boolean paused) {
        audio.setPaused(paused);
    }

    public boolean isActive() {
        return surfaceRenderer != null ||
                surfaceDecoder != null;
    }
}
