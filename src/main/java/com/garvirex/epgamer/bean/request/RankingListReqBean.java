/*
 * Adds gameMode, scene ID and game ID to the general request fields, seeded from another general
 * bean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class RankingListReqBean extends GeneralReqBean {

    /**
     * Starts at 0, while the GameM1 on-track request starts its gameMode at 1; being a primitive,
     * it is always serialized.
     */
    @Expose
    public int gameMode = 0;

    @Expose
    public String sceneId = "";

    @Expose
    public String gameId = "";

    /**
     * A null argument leaves the identity fields untouched.
     */
    public RankingListReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getGameId() {
        return gameId;
    }

    public int getGameMode() {
        return gameMode;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

}
