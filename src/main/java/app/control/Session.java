package app.control;

import android.os.Handler;

import com.garvirex.epgamer.ControlUI;

import java.util.Timer;

public class Session {
    public final String tag = Session.class.getSimpleName();
    public VideoDecoder receiver;
    public AudioPlayer pipeline;
    public StreamReceiver sender;
    public Handler handler;
    public ControlUI controlUi;
    public boolean running = false;
    public int retryCount = 0;
    public Timer timer = new Timer();

    public Session(int retryCount, ControlUI caller) {
        controlUi = caller;
        handler = caller.getCallbackHandler();
        this.retryCount = retryCount;
    }
}
