/*
 * Countdown reply with a game flag, a remaining time and a game id; setters only store values and
 * do no range checks.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class GameCountdownResBean extends BaseResBean {
    /**
     * Missing keys leave gameFlag and remainTime at 0 and gameId empty, so a received 0 cannot be
     * told apart from an absent key.
     */
    @Expose public int gameFlag = 0;
    @Expose public int remainTime = 0;
    @Expose public String gameId = "";

    public int getGameFlag() {
        return gameFlag;
    }

    public void setGameFlag(int gameFlag) {
        this.gameFlag = gameFlag;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
