package app.control;

import com.garvirex.epgamer.ControlUI;

public class OverlayChangeListener implements d.b.a.a.c.b {
    public final ControlUI controlUi;

    public OverlayChangeListener(ControlUI caller) {
        controlUi = caller;
    }

    @Override
    public void a(d.b.a.a.a.c_2 item) {
        if (controlUi.isSceneTypePlay) {
            controlUi.initWaitStartViews();
        }
    }

    @Override
    public void b(d.b.a.a.a.c_2 item) {

    }
}
