/*
 * Maps the two operation radio buttons to modes 2 and 1 on ControlUI and saves settings after each
 * check change.
 */
package app.control;

import android.widget.RadioGroup;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.qx.R;

/**
 * 双驾，单驾 操控模式选择监听
 */
public class OperationModeListener implements RadioGroup.OnCheckedChangeListener {
    public final ControlUI controlUi;

    public OperationModeListener(ControlUI caller) {
        controlUi = caller;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.play_operation_both:
                controlUi.setOperationMode(2);
                break;
            case R.id.play_operation_single:
                controlUi.setOperationMode(1);
                break;
        }
        // Saving happens even when checkedId matches neither button, leaving the mode as it was.
        ControlUI.saveSettings(controlUi);
    }
}
