/*
 * Bottom bar for tank mode: it hides the steering wheel image and uses the direction and throttle
 * joysticks, swapping their left-right setting with HUD visibility. It ignores speed levels and
 * reports steering as off.
 */
package app.control.tank;

import android.view.View;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.customview.JoystickView;
import com.garvirex.epgamer.qx.R;

import app.message.BottomBarView;

public class TankJoystickControl extends BottomBarView {
    public JoystickView directionJoystick;
    public JoystickView throttleJoystick;
    public TankJoystickControl(ControlUI controlUI, int productId) {
        super(controlUI,productId);
        steeringWheelImg.setVisibility(View.GONE);
        directionJoystick= controlUI.findViewById(R.id.directionJoystick);
        throttleJoystick=controlUI.findViewById(R.id.throttleJoystick);
    }

    @Override
    public void setHudVisible(boolean visible) {
        // The two joysticks always take opposite values, and they swap when visibility changes.
        if (visible){
            directionJoystick.setLeftAndRight(true);

            throttleJoystick.setLeftAndRight(false);
        }else {
            directionJoystick.setLeftAndRight(false);

            throttleJoystick.setLeftAndRight(true);
        }
    }

    @Override
    public void setSpeedLevel(int level) {

    }

    @Override
    public boolean isSteerEnabled() {
        return false;
    }
}
