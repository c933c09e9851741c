/*
 * Holds one pair's playback state, shared by SessionRunnable, which creates and later releases the
 * decoder, player and receiver, and by ShutdownTask, which cancels the timer.
 */
package app.control;

import android.os.Handler;

import com.garvirex.epgamer.ControlUI;

import java.util.Timer;

public class Session {
    public final String tag = Session.class.getSimpleName();
    public VideoDecoder renderer;
    public AudioPlayer audio;
    public StreamReceiver receiver;
    public Handler handler;
    public ControlUI controlUi;
    public boolean stopped = false;
    public int pairId = 0;
    public Timer timer = new Timer();

    public Session(int pairId, ControlUI caller) {
        controlUi = caller;
        handler = caller.getCallbackHandler();
        this.pairId = pairId;
    }
}
