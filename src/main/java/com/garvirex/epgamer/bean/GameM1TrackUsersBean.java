/*
 * Holds one user's row in a track listing: name, avatar URL, cNr, model, laps, ranks, game state
 * and an isMe marker. Every field is marked @Expose and starts from a non-null default (empty
 * strings, zeros), so a key missing from the incoming JSON leaves that default in place instead of
 * null. Nothing here computes or checks the values. The getters and setters only read or assign
 * one field each.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class GameM1TrackUsersBean {
    @Expose
    public String drivenBy = "";

    @Expose
    public String headImgUrl = "";

    @Expose
    public String cNr = "";

    @Expose
    public String model = "";

    @Expose
    public int laps = 0;

    @Expose
    public int totalRank = 0;

    @Expose
    public int gameState = 0;

    /**
     * isMe is kept as an int, not a boolean; this class does not interpret its values.
     */
    @Expose
    public int isMe = 0;

    @Expose
    public int singleLapRank = 0;

    public String getDrivenBy() {
        return drivenBy;
    }

    public int getGameState() {
        return gameState;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getIsMe() {
        return isMe;
    }

    public int getLaps() {
        return laps;
    }

    public String getModel() {
        return model;
    }

    public int getSingleLapRank() {
        return singleLapRank;
    }

    public int getTotalRank() {
        return totalRank;
    }

    /**
     * The accessor names getcNr and setcNr follow the field name cNr exactly as written.
     */
    public String getcNr() {
        return cNr;
    }

    public void setDrivenBy(String drivenBy) {
        this.drivenBy = drivenBy;
    }

    public void setGameState(int gameState) {
        this.gameState = gameState;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setIsMe(int isMe) {
        this.isMe = isMe;
    }

    public void setLaps(int laps) {
        this.laps = laps;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSingleLapRank(int singleLapRank) {
        this.singleLapRank = singleLapRank;
    }

    public void setTotalRank(int totalRank) {
        this.totalRank = totalRank;
    }

    public void setcNr(String cNr) {
        this.cNr = cNr;
    }

}
