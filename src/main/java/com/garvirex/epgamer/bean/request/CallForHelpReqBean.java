/*
 * Adds vin and a channel number, both empty by default, to the general request fields, seeded from
 * another general bean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class CallForHelpReqBean extends GeneralReqBean {

    @Expose
    public String vin = "";

    @Expose
    public String channelNo = "";

    /**
     * Copies only user ID, source and token; a null source skips the copy, leaving the values this
     * object received when built.
     */
    public CallForHelpReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getVin() {
        return vin;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

}
