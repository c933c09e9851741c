/*
 * Holds the nickname and head image URL read from the user info reply; both carry @Expose and
 * start as empty text rather than null.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

/**
 * The "data" of /user/getUserInfo.
 */
public class UserInfoBean {

    @Expose public String nickname = "";

    @Expose public String headImgUrl = "";

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }
}
