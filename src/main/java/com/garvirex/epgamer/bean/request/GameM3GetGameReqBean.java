/*
 * Adds a single scene ID, empty by default, to the general request fields.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM3GetGameReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    /**
     * Copies user ID, source and token from a non-null source bean; sceneId stays empty until set.
     */
    public GameM3GetGameReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

}
