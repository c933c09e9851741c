package com.garvirex.epgamer.bean.response;

import d.e.b.d0.a;

public class UserAccountResBean extends BaseResBean {
    /**
     * remainingTime and timeEnd are Strings as in AccountDataResBean, but here they start empty
     * rather than null.
     */
    @a public String remainingTime = "";
    @a public String timeEnd = "";
    @a public String userID = "";
    @a public String nickName = "";
    /**
     * Starts at -1 rather than 0, so an unset balance can be told apart from a real zero. Check
     * for a negative value before showing it.
     */
    @a public int hgcoin = -1;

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
