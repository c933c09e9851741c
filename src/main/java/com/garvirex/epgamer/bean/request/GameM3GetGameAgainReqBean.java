/*
 * Adds a scene ID and vin, both starting empty, to the general request fields.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM3GetGameAgainReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    @Expose
    public String vin = "";

    /**
     * Only the identity fields (user ID, source and token) come from the argument, and only when
     * it is non-null.
     */
    public GameM3GetGameAgainReqBean(GeneralReqBean generalBean) {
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
