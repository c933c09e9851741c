/*
 * Callback contract covering lifecycle hooks, stick input, sound toggling, and receiving messages
 * that UiHandler forwards.
 */
package ui.notify;

import android.os.Message;

public interface HandlerCallback {
    void setUp();
    void start();
    void requestExit();
    void tearDown(int exitCode);
    void onStickMoved(float speed, float angle, boolean touching);
    void setSoundEnabled(boolean on);
    void onMessage(Message msg);
}
