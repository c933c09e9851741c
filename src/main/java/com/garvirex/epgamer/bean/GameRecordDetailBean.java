/*
 * Holds one player's entry in a game record. It keeps the raw @Expose fields from JSON and adds
 * three display strings built from winner, reward and playtime. The display strings lack @Expose
 * and stay empty until calculateShow runs. That call must therefore follow deserialization and any
 * later change to those three values. The other members only read or assign a field.
 */
package com.garvirex.epgamer.bean;

import app.util.NetUtils;
import com.google.gson.annotations.Expose;

public class GameRecordDetailBean {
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
     * playtime defaults to -1 rather than 0, so an unset value shows as "-1分钟" after
     * calculateShow.
     */
    @Expose
    public long playtime = -1;

    @Expose
    public int winner = 0;

    @Expose
    public int reward = 0;

    public String winnerShow = "";
    public String rewardShow = "";
    public String playTimeShow = "";

    /**
     * Builds the display strings from the current raw values. For example, reward 30 and playtime
     * 12 give "30金币" and "12分钟". The winner label comes from NetUtils.getWinnerLabel.
     */
    public void calculateShow() {
        winnerShow = NetUtils.getWinnerLabel(winner);
        rewardShow = reward + "金币";
        playTimeShow = playtime + "分钟";
    }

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

    public String getPlayTimeShow() {
        return playTimeShow;
    }

    public long getPlaytime() {
        return playtime;
    }

    public int getReward() {
        return reward;
    }

    public String getRewardShow() {
        return rewardShow;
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

    public String getWinnerShow() {
        return winnerShow;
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

    public void setPlayTimeShow(String playTimeShow) {
        this.playTimeShow = playTimeShow;
    }

    public void setPlaytime(long playtime) {
        this.playtime = playtime;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setRewardShow(String rewardShow) {
        this.rewardShow = rewardShow;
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

    public void setWinnerShow(String winnerShow) {
        this.winnerShow = winnerShow;
    }

}
