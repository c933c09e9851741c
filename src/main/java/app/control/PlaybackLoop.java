package app.control;

/**
 * @ClassName PlaybackLoop
 */
public class PlaybackLoop implements Runnable{
    public final StreamSession session;

    public PlaybackLoop(StreamSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        // Polls every 500 ms until the session has a non-zero width and height. An interrupt is
        // only printed, so it does not end the wait.
        while (true) {
            StreamSession.StreamParams params = session.params;
            if (params.width != 0 && params.height != 0) {
                StreamSession.started = true;
                session.renderer = new VideoDecoder();
                session.audio = new AudioPlayer();
                StreamSession streamSession = session;
                streamSession.decoder = new StreamReceiver(streamSession.renderer, session.audio, params.width, ServerConfig.videoServerIp, ServerConfig.videoServerPort);
                session.decoder.start();
                session.renderer.setSurface(session.control.getVideoSurface());
                session.audio.startDecode();
                while (!session.stopped) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Stop flags are set before the references are dropped, and the overlook pair is
                // stopped too. Clearing the static handler ends heartbeat messages to the UI, and
                // the thread then exits.
                session.renderer.stopped = true;
                session.audio.stopped = true;
                session.decoder.stopped = true;
                session.decoder = null;
                session.renderer = null;
                session.audio = null;
                if (session.isActive()) {
                    session.stopDecoding();
                }
                StreamSession.handler = null;
                session.control = null;
                return;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
