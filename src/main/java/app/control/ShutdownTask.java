/*
 * Timer task that sends message 1 with arg1 -8998 to the session's handler, then clears the
 * handler and ControlUI so a later run sends nothing, and cancels the session timer.
 */
package app.control;

import android.os.Message;

import java.util.TimerTask;

public class ShutdownTask extends TimerTask {

    public final Session session;

    public ShutdownTask(Session session) {
        this.session = session;
    }

    @Override
    public void run() {
        ServerConfig.init();
        if (session.handler != null) {
            Message message = new Message();
            message.what = 1;
            message.arg1 = -8998;
            session.handler.sendMessage(message);
            session.handler = null;
            session.controlUi = null;
        }
        session.timer.cancel();
    }
}
