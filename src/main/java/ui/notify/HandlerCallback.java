package ui.notify;

import android.os.Message;

public interface HandlerCallback {
    void onStart();
    void onStop();
    void onRelease();
    void onStateChanged(int state);
    void onPositionChanged(float xPercent, float yPercent, boolean left);
    void onToggled(boolean on);
    /**
     * Called by UiHandler on the main thread for each delivered message.
     */
    void onMessage(Message msg);
}
