/*
 * Drives the steering part of the bottom bar from a steering angle. The constructor picks
 * TankJoystickControl for mode 3 and a plain BottomBarView otherwise. updateSteerAngle rotates the
 * wheel image and chooses one of fifteen hint drawables by angle band.
 */
package app.message;

import android.view.View;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.qx.R;

import app.control.tank.TankJoystickControl;

public class SteerHud {

    public BottomBarView bottomBar;

    public ControlUI controlUi;

    public SteerHud(ControlUI controlUi, int mode) {
        this.controlUi  = controlUi;
        if(mode == 3){
            this.bottomBar  = new TankJoystickControl(this.controlUi,mode);
        }else{
            this.bottomBar  =  new BottomBarView(this.controlUi,mode);
        }

    }

    /**
     * The angle is scaled by 100 into f, and the wheel turns by 0.6 × f degrees. For example,
     * angle 0.4 gives f = 40, a 24° rotation, and falls in the 33.5–50 band, so zxyou3 is shown.
     * Bands are 12.5 wide from 8.5 upward and mirrored for negatives.
     */
    public void updateSteerAngle(float angle){
        if(bottomBar!=null && bottomBar.isSteerEnabled()) {
            float f = angle * 100;
            bottomBar.steeringWheelImg.setRotation(f*0.6f);
            // Only f of exactly 0 shows the centre image. Values with 0 < |f| < 8.5 match no
            // branch, so the hint keeps whatever image it showed last.
            if(f == 0){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxzhongwei);
            }else if((f >= 8.5f&&f<21)){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxyou1);
            }else if(f >= 21&&f<33.5f){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxyou2);
            }else if(f >= 33.5f&&f<50){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxyou3);
            }else if(f >= 50&&f<62.5f){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxyou4);
            }else if(f >= 62.5f&&f<75){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxyou5);
            }else if(f >= 75&&f<87.5f){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxyou6);
            }else if(f >= 87.5f){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxyou7);
            }else if(f <= -8.5f&&f>-21){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxzuo1);
            }else if(f <= -21&&f>-33.5f){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxzuo2);
            }else if(f <= -33.5f&&f>-50){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxzuo3);
            }else if(f <= -50&&f>-62.5f){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxzuo4);
            }else if(f <= -62.5f&&f>-75){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxzuo5);
            }else if(f <= -75&&f>-87.5f){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxzuo6);
            }else if(f <= -87.5f){
                bottomBar.steerHintImg.setBackgroundResource(R.drawable.zxzuo7);
            }

        }

    }

    /**
     * GONE, unlike INVISIBLE, lets the layout reclaim the bar's space.
     */
    public void setBottomLayoutVisible(boolean visible) {
        if(bottomBar!=null)
            bottomBar.bottomLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }
}
