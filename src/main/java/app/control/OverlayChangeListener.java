/*
 * Guide overlay callback: once the overlay is shown, ControlUI sets up its wait-start views, but
 * only when isControllerTypePlay is true; removal does nothing.
 */
package app.control;

import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.garvirex.epgamer.ControlUI;

public class OverlayChangeListener implements OnGuideChangedListener {
    public final ControlUI controlUi;

    public OverlayChangeListener(ControlUI caller) {
        controlUi = caller;
    }

    @Override
    public void onShowed(Controller item) {
        if (controlUi.isControllerTypePlay) {
            controlUi.initWaitStartViews();
        }
    }

    @Override
    public void onRemoved(Controller item) {

    }
}
