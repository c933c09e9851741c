/*
 * Adds a scene ID and an integer blood amount to the general request fields, seeded from another
 * general bean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM3PurchaseBloodReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    /**
     * Defaults to 0; as an int it is never dropped as null, so an unset request still serializes
     * 0.
     */
    @Expose
    public int blood = 0;

    public GameM3PurchaseBloodReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public int getBlood() {
        return blood;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setBlood(int blood) {
        this.blood = blood;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

}
