/*
 * Carries the identifier and starting parameters of a game. The non-zero defaults (blood 100, fire
 * interval 3, shells 50) remain in force when the JSON omits those keys.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class GameM3GameIdBean {
    /**
     * gameId is an empty string, not null, until a value is set.
     */
    @Expose
    public String gameId = "";

    @Expose
    public int defaultBlood = 100;

    @Expose
    public int fireInterval = 3;

    @Expose
    public int shells = 50;

    @Expose
    public int heats = 0;

    public int getDefaultBlood() {
        return defaultBlood;
    }

    public int getFireInterval() {
        return fireInterval;
    }

    public String getGameId() {
        return gameId;
    }

    public int getHeats() {
        return heats;
    }

    public int getShells() {
        return shells;
    }

    public void setDefaultBlood(int defaultBlood) {
        this.defaultBlood = defaultBlood;
    }

    public void setFireInterval(int fireInterval) {
        this.fireInterval = fireInterval;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setHeats(int heats) {
        this.heats = heats;
    }

    public void setShells(int shells) {
        this.shells = shells;
    }

}
