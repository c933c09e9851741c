/*
 * Holds one player's game result: ids, times, user, vin, channel, playtime, winner and reward. All
 * fields are @Expose with empty or zero defaults. It resembles GameRecordDetailBean but has no
 * display strings, and playtime here is an int defaulting to 0.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class GameResultBean {
    @Expose
    public String  gameId   = "";

    @Expose
    public String  beginTime = "";

    @Expose
    public String  endTime  = "";

    @Expose
    public String userId = "";

    @Expose
    public String nickName = "";

    @Expose
    public String vin = "";

    @Expose
    public String channelNo = "";

    /**
     * An int playtime starting at 0 cannot tell an absent value from a real zero.
     */
    @Expose
    public int playtime = 0;

    /**
     * winner is an int code; this class does not interpret it.
     */
    @Expose
    public int winner = 0;

    @Expose
    public int reward = 0;

    public String getBeginTime() {
        return beginTime;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGameId() {
        return gameId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPlaytime() {
        return playtime;
    }

    public int getReward() {
        return reward;
    }

    public String getUserId() {
        return userId;
    }

    public String getVin() {
        return vin;
    }

    public int getWinner() {
        return winner;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }

}
