/*
 * Adds scene ID and vin to the general request fields; both start as empty strings, so they
 * serialize as empty values rather than being dropped.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM1SendReadyReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    @Expose
    public String vin = "";

    /**
     * Identity fields come from the given bean when it is non-null; nothing else is copied.
     */
    public GameM1SendReadyReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getVin() {
        return vin;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

}
