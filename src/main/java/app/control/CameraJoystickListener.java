/*
 * Turns camera-stick positions into camera state on the shared ControlUI.mParam. A stick inside
 * the dead zone on both axes counts as centred: cameraTurn becomes 0 and levelC is rebuilt from
 * levelB through mirrorAngle. Any other position sets cameraTurn to 4 and stores the stick
 * direction, in whole degrees, in levelC.
 */
package app.control;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.IJoystickViewListener;

/**
 * 视角摇杆位置变化监听，计算摇杆角度并更新视角状态
 *
 * @see IJoystickViewListener
 */
public class CameraJoystickListener implements IJoystickViewListener {

    public final ControlUI control;

    public CameraJoystickListener(ControlUI control) {
        this.control = control;
    }

    @Override
    public void onTouch(float xAxis, float yAxis, boolean stopFlag) {
        // Axis readings below 0.02 become exactly 0, so the 0.01 centre test below passes only
        // when both axes fell in this dead zone; (0.015, 0.3) keeps 0.3, skips centring and gets
        // angle 90.
        if (Math.abs(xAxis) < 0.02) {
            xAxis = 0;
        }
        if (Math.abs(yAxis) < 0.02) {
            yAxis = 0;
        }
        // 状态描述文本，仅拼接不输出
        String message;
        //判断是否回中
        if (Math.abs(xAxis) < 0.01f && (Math.abs(yAxis) < 0.01f)) {
            control.mParam.cameraTurn = 0;
            UdpClient.AudioChannelState camera = control.mParam.audioChannel;
            camera.levelC = control.mirrorAngle(camera.levelB);
            message = "  ----------setJoystickListener mParam.cameraTurn=" + control.mParam.cameraTurn;
        } else {
            // Degrees counter-clockwise from +x, truncated to int: (1,1) gives 45, (-1,1) gives
            // 135, (-1,-1) gives 225, (1,-1) gives 315. With x at 0, y/x is infinite and atan
            // yields 90 (270 with y below 0).
            int angle = 0;
            if (yAxis >= 0 && xAxis >= 0) {
                angle = (int) (Math.atan(Math.abs(yAxis / xAxis)) * 180 / Math.PI);
            } else if (yAxis >= 0 && xAxis < 0) {
                angle = 180 - (int) (Math.atan(Math.abs(yAxis / xAxis)) * 180 / Math.PI);
            } else if (yAxis < 0 && xAxis < 0) {
                angle = 180 + (int) (Math.atan(Math.abs(yAxis / xAxis)) * 180 / Math.PI);
            } else if (yAxis < 0 && xAxis >= 0) {
                // yAxis < 0 且 xAxis >= 0：第四象限，270 到 360
                angle = 360 - (int) (Math.atan(Math.abs(yAxis / xAxis)) * 180 / Math.PI);
            }
            // Every off-centre position writes cameraTurn 4 and the new angle, overwriting what
            // centring put in levelC.
            control.mParam.cameraTurn = 4;
            control.mParam.audioChannel.levelC = angle;
            message = "  ----------setJoystickListener mParam.cameraTurn=" + control.mParam.cameraTurn + " angle=" + angle;
        }
        message = message + " cameraAngle=" + control.mParam.audioChannel.levelC;
        ServerConfig.init();
    }
}
