/*
 * Holds a shared mode value; filterEnabled reports false whenever mode is 3 and otherwise returns
 * its argument unchanged.
 */
package app.util;

import c.b.k.AppUtils;

public class AppConfig {
    // 状态：默认
    public static int mode = 1;
    
    public static int loadAudioState() {
        return AppUtils.getPref("", AppConstants.AUDIO_OPEN);
    }
    
    public static boolean filterEnabled(boolean audioOpen) {
        if (mode == 3) return false;
        return audioOpen;
    }
}
