/*
 * Sets up and tears down one game session on the control screen. The constructor reads the game
 * mode from ControlTopUIParams and removes the layout set belonging to the other mode from
 * render_layout. For modes 1 and 3 it builds a mode controller with a UiHandler, then calls
 * setUp() before start(). onUiDestroy hands the exit code to the controller's tearDown and
 * dismisses the shared dialog. ExitDialogClick and DismissDialogClick reach into modeControl,
 * controlUi and dialog directly.
 */
package app.message;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.ControlTopUIParams;
import com.garvirex.epgamer.qx.R;

import ui.notify.HandlerCallback;
import ui.notify.UiHandler;
import app.race.control.RacingGameController;
import app.control.tank.TankGameScreen;

public class GameControlManager {
    public boolean destroyed = false;
    public final String tag = GameControlManager.class.getSimpleName();
    public StringBuilder timeBuilder = new StringBuilder();
    public ControlTopUIParams topParams;
    public ControlUI controlUi;

    public UiHandler callback;
    public HandlerCallback modeControl;

    public int gameMode;
    public RelativeLayout renderLayout;
    public TextView    playTimeText;
    public TextView    vinText;
    public androidx.appcompat.app.AlertDialog dialog;


    public GameControlManager(final ControlUI controlUi, ControlTopUIParams params) {
        this.controlUi = controlUi;
        this.topParams = params;
        this.gameMode = this.topParams.gameMode;

        renderLayout = (RelativeLayout) this.controlUi.findViewById(R.id.render_layout);

        // Mode 3 keeps the tank layouts and drops the standard top and bottom bars. Every other
        // mode, including 0, drops the tank layouts instead.
        if (this.gameMode == 3) {
            LinearLayout steering_bottom_layout = (LinearLayout) this.controlUi.findViewById(R.id.control_ui_bottom_layout);
            LinearLayout steering_top_layout = (LinearLayout) this.controlUi.findViewById(R.id.control_ui_top_layout);

            renderLayout.removeView(steering_bottom_layout);
            renderLayout.removeView(steering_top_layout);
        }else{
            LinearLayout tank_steering_bottom_layout = (LinearLayout) this.controlUi.findViewById(R.id.control_ui_bottom_layout_tank);
            LinearLayout tank_steering_top_layout = (LinearLayout) this.controlUi.findViewById(R.id.control_ui_top_layout_tank);
            renderLayout.removeView(tank_steering_bottom_layout);
            renderLayout.removeView(tank_steering_top_layout);
        }

        vinText = (TextView) this.controlUi.findViewById(R.id.control_ui_car_vin);
        playTimeText = (TextView) this.controlUi.findViewById(R.id.play_time_Tv);
        // Only modes 1 and 3 get a controller. Mode 2 or any mode above 3 passes this check but
        // leaves modeControl null, so later calls skip it.
        if (this.gameMode > 0) {
            if (this.gameMode == 1) {
                callback = new UiHandler(this);
                this.modeControl = new RacingGameController(this.controlUi, callback, this.topParams);
            }else if(this.gameMode == 3){
                callback = new UiHandler(this);
                this.modeControl = new TankGameScreen(this.controlUi, callback);
            }
            if (this.modeControl != null) {
                modeControl.setUp();
            }
            if (this.modeControl != null) {
                modeControl.start();
            }
        }

    }

    /**
     * The destroyed flag makes every call after the first return at once, so tearDown runs at most
     * once per manager even if several exit paths fire.
     */
    public void onUiDestroy(int exitCode) {
        if (destroyed) return;
        destroyed = true;

        if (modeControl != null) {
            modeControl.tearDown(exitCode);
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared whether or not it was showing, so the dialog object can be released.
            dialog = null;
        }
    }

    /**
     * Forwarded only when a controller exists; modes without one ignore the setting.
     */
    public void setSoundEnabled(boolean soundOn) {
        if (modeControl != null) {
            modeControl.setSoundEnabled(soundOn);
        }
    }
}
