/*
 * Adds a channel number, empty by default, to the general request fields; the constructor takes no
 * source bean, so user ID and token stay as built until set.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class ChannelLockBean extends GeneralReqBean {

    @Expose
    public String channelNo = "";

    public ChannelLockBean() {
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

}
