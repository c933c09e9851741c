/*
 * Runs one session's media pipeline: builds a video decoder, audio player and stream receiver for
 * the pair id, then polls every 500 ms until Session.stopped is set, and then tears everything
 * down.
 */
package app.control;

public class SessionRunnable implements Runnable {
    public final Session session;

    public SessionRunnable(Session caller) {
        session = caller;
    }

    @Override
    public void run() {
        int pairId = session.pairId;
        // A pair id of zero or less returns at once, creating nothing.
        if (pairId <= 0) {
            return;
        }
        session.renderer = new VideoDecoder();
        session.audio = new AudioPlayer();
        session.audio.startDecode();
        session.receiver = new StreamReceiver(session.renderer, session.audio, pairId, ServerConfig.videoBcbServerIp, ServerConfig.videoBcbServerPort);
        session.receiver.start();
        session.renderer.setSurface(session.controlUi.getVideoSurface());

        while (true) {
            if (session.stopped) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        session.timer.cancel();

        // Each component is flagged to stop before the session drops its reference to it.
        session.renderer.stopped = true;
        session.audio.stopped = true;
        session.receiver.stopped = true;
        session.receiver = null;
        session.renderer = null;
        session.audio = null;

    }
}
