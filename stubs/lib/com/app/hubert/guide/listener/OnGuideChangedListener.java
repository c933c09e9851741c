/*
 * Stand-in for the NewbieGuide library (com.app.hubert.guide), which no registry reachable here serves.
 * Told when a guide is shown over the screen and when its last page is removed.
 */
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
