/*
 * User-account reply with remaining time, end time, user id, nickname and a coin balance, on top
 * of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class UserAccountResBean extends BaseResBean {
    @Expose public String remainingTime = "";
    @Expose public String timeEnd = "";
    @Expose public String userID = "";
    @Expose public String nickName = "";
    /**
     * Defaults to -1 while the strings default to empty, so a reply without hgcoin reads as -1
     * rather than 0.
     */
    @Expose public int hgcoin = -1;

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    /**
     * Returns the field userID, whose JSON key under default naming is userID.
     */
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getHgcoin() {
        return hgcoin;
    }

    public void setHgcoin(int hgcoin) {
        this.hgcoin = hgcoin;
    }
}
