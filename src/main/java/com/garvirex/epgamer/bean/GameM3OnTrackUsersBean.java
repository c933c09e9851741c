/*
 * Holds one user's row in an on-track listing for the tank game. The row has name, avatar URL,
 * camp, model, isMe marker, damage counts and a battlefield role. Unlike GameM1TrackUsersBean it
 * has no laps or ranks. All fields are @Expose with non-null defaults, and the accessors only read
 * or assign.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class GameM3OnTrackUsersBean {
    @Expose
    public String drivenBy = "";

    @Expose
    public String headImgUrl = "";

    /**
     * camp and battleFieldRole are int codes that this class does not interpret.
     */
    @Expose
    public int camp = 0;

    @Expose
    public String model = "";

    @Expose
    public int isMe = 0;

    @Expose
    public int damagedTanks = 0;

    @Expose
    public int destroyedTanks = 0;

    @Expose
    public int battleFieldRole = 0;

    public int getBattleFieldRole() {
        return battleFieldRole;
    }

    public int getCamp() {
        return camp;
    }

    public int getDamagedTanks() {
        return damagedTanks;
    }

    public int getDestroyedTanks() {
        return destroyedTanks;
    }

    public String getDrivenBy() {
        return drivenBy;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getIsMe() {
        return isMe;
    }

    public String getModel() {
        return model;
    }

    public void setBattleFieldRole(int battleFieldRole) {
        this.battleFieldRole = battleFieldRole;
    }

    public void setCamp(int camp) {
        this.camp = camp;
    }

    public void setDamagedTanks(int damagedTanks) {
        this.damagedTanks = damagedTanks;
    }

    public void setDestroyedTanks(int destroyedTanks) {
        this.destroyedTanks = destroyedTanks;
    }

    public void setDrivenBy(String drivenBy) {
        this.drivenBy = drivenBy;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setIsMe(int isMe) {
        this.isMe = isMe;
    }

    public void setModel(String model) {
        this.model = model;
    }

}
