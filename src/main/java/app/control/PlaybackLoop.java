/*
 * Drives the main stream's lifecycle on a thread of its own. It waits for both pair ids, builds
 * the decoder, audio player and receiver, then blocks until session.stopped is set. Teardown flags
 * each part stopped, clears the references, stops any still-active overlook stream and clears the
 * static handler and the session's control, so each run plays one session and returns.
 */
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
        // Polls every 500 ms until the session has non-zero pair ids. An interrupt is
        // only printed, so it does not end the wait.
        while (true) {
            StreamSession.StreamParams params = session.params;
            if (params.videoPairId != 0 && params.cmdPairId != 0) {
                // started is static and each heartbeat reads it as channelState, so heartbeats
                // report 1 once this is set.
                StreamSession.started = true;
                session.renderer = new VideoDecoder();
                session.audio = new AudioPlayer();
                session.receiver = new StreamReceiver(session.renderer, session.audio, params.videoPairId, ServerConfig.videoServerIp, ServerConfig.videoServerPort);
                session.receiver.start();
                session.renderer.setSurface(session.control.getVideoSurface());
                session.audio.startDecode();
                while (!session.stopped) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                session.renderer.stopped = true;
                session.audio.stopped = true;
                session.receiver.stopped = true;
                session.receiver = null;
                session.renderer = null;
                session.audio = null;
                if (session.isActive()) {
                    session.stopDecoding();
                }
                // With handler null, UdpHeartbeatClient no longer posts end or warn messages,
                // since it checks the handler first.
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
