package app.control;

/**
 * @ClassName HeartbeatRunner
 */
public class HeartbeatRunner implements Runnable{
    public final UdpHeartbeatClient client;

    public HeartbeatRunner(UdpHeartbeatClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // runLoop returns on stop or on an error, and it is otherwise retried after one second.
        while (true) {
            if (client.isStopped()) {
                break;
            }
            client.runLoop();
            if (client.isStopped()) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
