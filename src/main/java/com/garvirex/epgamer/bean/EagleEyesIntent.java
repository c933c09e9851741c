/*
 * Wraps a list of EagleEyeBean in one object so the list serializes as a single JSON value.
 * GameSceneBean.calculateShow uses it this way to build eagleEyesJson.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class EagleEyesIntent {
    @Expose
    public ArrayList<EagleEyeBean> eagleEyes;

    public ArrayList<EagleEyeBean> getEagleEyes() {
        return eagleEyes;
    }

    public void setEagleEyes(ArrayList<EagleEyeBean> eagleEyes) {
        this.eagleEyes = eagleEyes;
    }

}
