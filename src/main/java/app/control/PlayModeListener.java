/*
 * Maps the stable, sport and soft radio buttons to speedLevel 2, 1 and 0 in ControlUI.mParam, then
 * saves settings.
 */
package app.control;

import android.widget.RadioGroup;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.qx.R;

/**
 * 操控模式选择监听
 */
public class PlayModeListener implements RadioGroup.OnCheckedChangeListener {
    public final ControlUI controlUi;

    public PlayModeListener(ControlUI caller) {
        controlUi = caller;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.play_mode_stable:
                controlUi.mParam.speedLevel = 2;
                break;
            case R.id.play_mode_sport:
                controlUi.mParam.speedLevel = 1;
                break;
            case  R.id.play_mode_soft:
                controlUi.mParam.speedLevel = 0;
                break;
        }
        // Saving follows any check change; an unmatched id leaves speedLevel as it was but still
        // saves.
        ControlUI.saveSettings(controlUi);
    }
}
