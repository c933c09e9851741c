/*
 * Sets ControlUI's dynamic side to left or right from the checked radio button, then saves
 * settings.
 */
package app.control;

import android.widget.RadioGroup;

import app.util.AppConstants;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.qx.R;

/**
 * 动态驾驶模式
 */
public class DynamicModeListener implements RadioGroup.OnCheckedChangeListener {
    public final ControlUI controlUi;

    public DynamicModeListener(ControlUI caller) {
        controlUi = caller;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.play_dynamic_left:
                controlUi.setDynamicSide(AppConstants.DYNAMIC_SIDE_LEFT);
                break;
            case R.id.play_dynamic_right:
                controlUi.setDynamicSide(1);
                break;
        }
        // Saving runs for any checkedId, so an id outside both cases still writes the settings
        // unchanged.
        ControlUI.saveSettings(controlUi);
    }
}
