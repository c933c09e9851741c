/*
 * Maps the checked audio radio button to an audio mode on ControlUI and saves settings after every
 * check change.
 */
package app.control;

import android.widget.RadioGroup;

import app.util.AppConstants;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.qx.R;

public class AudioModeListener implements RadioGroup.OnCheckedChangeListener {
    public final ControlUI controlUi;

    public AudioModeListener(ControlUI caller) {
        controlUi = caller;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.play_audio_open:
                ControlUI.applyAudioMode(controlUi, AppConstants.AUDIO_OPEN);
                break;
            case R.id.play_audio_close:
                ControlUI.applyAudioMode(controlUi, 1);
                break;
        }
        // Saving runs even when checkedId matches neither button, so an unmatched id still writes
        // the current settings.
        ControlUI.saveSettings(controlUi);
    }
}
