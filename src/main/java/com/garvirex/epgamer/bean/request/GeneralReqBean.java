package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

/**
 * A request that carries the session token besides the BaseReqBean fields; token starts empty.
 */
public class GeneralReqBean extends BaseReqBean {

    @Expose
    public String token = "";

    public GeneralReqBean() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
