/*
 * Login reply carrying a token, nickname, openid and profile image URL, each defaulting to an
 * empty string when its key is absent.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class LoginResBean extends BaseResBean {
    @Expose public String token = "";
    @Expose public String nickName = "";
    @Expose public String openid = "";
    @Expose public String profileImgUrl = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Named getOpenID but returns the field openid, whose JSON key under Gson's default naming is
     * openid, not openID.
     */
    public String getOpenID() {
        return openid;
    }

    public void setOpenID(String openID) {
        this.openid = openID;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }
}
