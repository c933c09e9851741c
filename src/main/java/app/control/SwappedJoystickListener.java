package app.control;

import app.util.AppConstants;
import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.IJoystickViewListener;

/**
 * 摇杆输入监听器（与 DirectJoystickListener 的分支对调）
 *
 * @see IJoystickViewListener
 */
public class SwappedJoystickListener implements IJoystickViewListener {
    public final ControlUI control;

    public SwappedJoystickListener(ControlUI control) {
        this.control = control;
    }

    @Override
    public void onTouch(float xAxis, float yAxis, boolean stopFlag) {
        // These are the same routes as DirectJoystickListener with the sides exchanged: on the
        // dynamic side this stick drives throttle, otherwise direction. Only applyThrottleInput
        // receives stopFlag.
        if (control.mDynamicSide == AppConstants.DYNAMIC_SIDE_LEFT) {
            if (StreamSession.mode == 1) {
                ControlUI.applyThrottleInput(control, xAxis, yAxis, stopFlag);
            } else {
                control.handleAxisInput(xAxis, yAxis);

            }
        } else {
            if (StreamSession.mode == 1) {
                ControlUI.applyDirectionInput(control, xAxis, yAxis);
            } else {
                control.updateDirectionState(xAxis, yAxis);
            }
        }
    }

}
