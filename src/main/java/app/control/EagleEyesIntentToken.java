/*
 * Gson TypeToken that captures EagleEyesIntent as a type; the ControlUI argument is ignored.
 */
package app.control;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.EagleEyesIntent;
import com.google.gson.reflect.TypeToken;

public class EagleEyesIntentToken extends TypeToken<EagleEyesIntent> {
    public EagleEyesIntentToken(ControlUI controlUi) {

    }
}
