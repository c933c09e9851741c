package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class GameM3GameDataBean {
    @Expose
    public int blood = 0;

    @Expose
    public int gameOver = 0;

    /**
     * gameOver and fireState are plain ints; this class maps none of their values to meanings.
     */
    @Expose
    public int fireState = 0;

    @Expose
    public String target = "";

    @Expose
    public int coins = 0;

    public int getBlood() {
        return this.blood;
    }

    public int getCoins() {
        return this.coins;
    }

    public int getFireState() {
        return this.fireState;
    }

    public int getGameOver() {
        return this.gameOver;
    }

    public String getTarget() {
        return this.target;
    }

    public void setBlood(int blood) {
        this.blood = blood;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setFireState(int fireState) {
        this.fireState = fireState;
    }

    public void setGameOver(int gameOver) {
        this.gameOver = gameOver;
    }

    public void setTarget(String target) {
        this.target = target;
    }

}
