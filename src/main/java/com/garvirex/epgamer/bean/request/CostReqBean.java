/*
 * Adds costDays and a token, which starts empty, to the common request fields.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class CostReqBean extends BaseReqBean {

    /**
     * The constructor leaves this null, so Gson omits it from the JSON until it is set, unless
     * nulls are serialized.
     */
    @Expose
    public String costDays;

    @Expose
    public String token;

    public CostReqBean() {
        token = "";
    }

    public String getCostDays() {
        return costDays;
    }

    public String getToken() {
        return token;
    }

    public void setCostDays(String costDays) {
        this.costDays = costDays;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
