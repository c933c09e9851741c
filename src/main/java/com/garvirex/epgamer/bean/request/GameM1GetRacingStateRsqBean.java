/*
 * Adds scene ID, vin and game ID, each empty by default, to the general request fields, seeded
 * from another general bean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM1GetRacingStateRsqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    @Expose
    public String vin = "";

    @Expose
    public String gameId = "";

    /**
     * A non-null source supplies user ID, source and token; the three extra fields are never
     * copied, so they stay empty until their setters are called.
     */
    public GameM1GetRacingStateRsqBean(GeneralReqBean generalBean) {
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

    public String getVin() {
        return vin;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

}
