/*
 * Adds only a scene ID to the general request fields; unlike its GameM1 counterpart, it has no
 * gameMode field.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM3GetOnTrackUsersReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    /**
     * A null argument skips copying user ID, source and token.
     */
    public GameM3GetOnTrackUsersReqBean(GeneralReqBean generalBean) {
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
