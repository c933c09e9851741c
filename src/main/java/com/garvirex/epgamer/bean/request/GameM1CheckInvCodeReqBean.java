/*
 * Adds a scene ID and invCode, both starting empty, to the general request fields; the constructor
 * seeds identity from another general bean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM1CheckInvCodeReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    @Expose
    public String invCode = "";

    /**
     * sceneId and invCode are not taken from the source and stay empty until their setters run; a
     * null source copies nothing.
     */
    public GameM1CheckInvCodeReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getInvCode() {
        return invCode;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setInvCode(String invCode) {
        this.invCode = invCode;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

}
