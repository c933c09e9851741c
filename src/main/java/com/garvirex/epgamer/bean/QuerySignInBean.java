/*
 * Holds the sign-in flag from a query response; it stays -1 when the JSON omits the key.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class QuerySignInBean {

    @Expose
    public int signinFlag = -1;//签到标志

    public int getSigninFlag() {
        return signinFlag;
    }

    public void setSigninFlag(int signinFlag) {
        this.signinFlag = signinFlag;
    }
}
