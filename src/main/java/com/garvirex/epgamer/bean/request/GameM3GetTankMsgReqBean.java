/*
 * Adds a scene ID and an id field, both empty by default, to the general request fields.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM3GetTankMsgReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    @Expose
    public String id = "";

    /**
     * The source bean supplies just user ID, source and token; sceneId and id are left for the
     * setters.
     */
    public GameM3GetTankMsgReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getId() {
        return id;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

}
