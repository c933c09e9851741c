/*
 * Adds a scene ID and an integer gameMode to the general request fields, seeded from another
 * general bean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM1GetOnTrackUsersReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    /**
     * Starts at 1, whereas the ranking request's gameMode starts at 0; as a primitive it is
     * serialized even when never set.
     */
    @Expose
    public int gameMode = 1;

    public GameM1GetOnTrackUsersReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public int getGameMode() {
        return gameMode;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

}
