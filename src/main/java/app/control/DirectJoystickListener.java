/*
 * Routes one stick's readings by control.mDynamicSide and StreamSession.mode: on the left dynamic
 * side it drives direction, otherwise throttle, using the static ControlUI apply methods in mode 1
 * and the instance handlers in any other mode; only the mode 1 throttle path gets stopFlag.
 */
package app.control;

import app.util.AppConstants;
import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.IJoystickViewListener;

/**
 * 摇杆输入监听器
 *
 * @see IJoystickViewListener
 */
public class DirectJoystickListener implements IJoystickViewListener {

    public final ControlUI control;

    public DirectJoystickListener(ControlUI control) {
        this.control = control;

    }

    @Override
    public void onTouch(float xAxis, float yAxis, boolean stopFlag) {
        if (control.mDynamicSide == AppConstants.DYNAMIC_SIDE_LEFT) {
            if (StreamSession.mode == 1) {
                ControlUI.applyDirectionInput(control, xAxis, yAxis);
            } else {
                control.updateDirectionState(xAxis, yAxis);
            }
        } else {
            if (StreamSession.mode == 1) {
                ControlUI.applyThrottleInput(control, xAxis, yAxis, stopFlag);
            } else {
                control.handleAxisInput(xAxis, yAxis);
            }

        }
    }


}
