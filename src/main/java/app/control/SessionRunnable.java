package app.control;

public class SessionRunnable implements Runnable {
    public final Session session;

    public SessionRunnable(Session caller) {
        session = caller;
    }

    @Override
    public void run() {
        int retryCount = session.retryCount;
        if (retryCount <= 0) {
            return;
        }
        session.receiver = new VideoDecoder();
        session.pipeline = new AudioPlayer();
        session.pipeline.startDecode();
        session.sender = new StreamReceiver(session.receiver, session.pipeline, retryCount, ServerConfig.videoBcbServerIp, ServerConfig.videoBcbServerPort);
        session.sender.start();
        session.receiver.setSurface(session.controlUi.getVideoSurface());

        while (true) {
            if (session.running) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        session.timer.cancel();

        session.receiver.stopped = true;
        session.pipeline.stopped = true;
        session.sender.stopped = true;
        session.sender = null;
        session.receiver = null;
        session.pipeline = null;

    }
}
