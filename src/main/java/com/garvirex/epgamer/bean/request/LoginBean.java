/*
 * Holds login input: userPassword is exposed beside the common fields. The WeChat login beans read
 * wxCode, wxOpenID and lastToken through the getters, and each of them also takes getFrom().
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

/** 登陆 */
public class LoginBean extends BaseReqBean {

    @Expose
    public String userPassword;

    // Not exposed: only carried over into the WeChat login beans
    public String wxCode;

    public String wxOpenID;

    public String lastToken;

    /**
     * All four fields start as empty strings rather than null, so a WeChat bean built before the
     * setters run copies empty values.
     */
    public LoginBean() {
        userPassword = "";
        wxCode = "";
        wxOpenID = "";
        lastToken = "";
    }

    public String getLastToken() {
        return lastToken;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getWxCode() {
        return wxCode;
    }

    public String getWxOpenID() {
        return wxOpenID;
    }

    public void setLastToken(String lastToken) {
        this.lastToken = lastToken;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    public void setWxOpenID(String wxOpenID) {
        this.wxOpenID = wxOpenID;
    }

}
