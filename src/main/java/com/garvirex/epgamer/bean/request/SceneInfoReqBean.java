/*
 * Adds one scene ID, empty by default, to the general request fields.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class SceneInfoReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    /**
     * Copies user ID, source and token when the argument is non-null.
     */
    public SceneInfoReqBean(GeneralReqBean generalBean) {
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
