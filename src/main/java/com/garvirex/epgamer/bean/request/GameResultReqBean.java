/*
 * Adds scene and game IDs, each empty by default, to the general request fields.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameResultReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    @Expose
    public String gameId = "";

    /**
     * Copies user ID, source and token from the given bean when it is not null; scene and game IDs
     * are never copied from it.
     */
    public GameResultReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getGameId() {
        return gameId;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

}
