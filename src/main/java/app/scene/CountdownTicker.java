/*
 * Local countdown driven by the loop. Each callRequest takes one off the counter and prompts the
 * UI, without any network call.
 */
package app.scene;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.BaseLoopRequest;

import app.http.HttpResultListener;

public class CountdownTicker extends BaseLoopRequest {

    /**
     * Starts at 71, so the first callRequest sees 70. The warning fires at 10, the countdown
     * prompt at 9 down to 1, and the dialog is cancelled at 0; below 0 no UI call is made.
     */
    private int seconds = 71;
    private ControlUI ui;

    public CountdownTicker(HttpResultListener listener, ControlUI ui) {
        super(listener);
        this.ui = ui;
    }

    public synchronized int getSeconds() {
        return seconds;
    }

    public synchronized int resetSeconds() {
        this.seconds = 71;

        return this.seconds;
    }

    public synchronized void tick() {
        this.seconds--;
    }

    @Override
    public void callRequest() {
        tick();
        int curSecondTime = getSeconds();

        if (curSecondTime == 10) {
            ui.postWarning(curSecondTime);
        } else if (curSecondTime > 0 && curSecondTime < 10) {
            ui.postCountdownWarning(curSecondTime);
        } else if (getSeconds() == 0) {
            ui.onDialogCancel();
        }
    }
}
