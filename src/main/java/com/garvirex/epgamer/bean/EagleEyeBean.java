/*
 * Holds a named channel entry whose two fields are marked @Expose for Gson. The defaults are an
 * empty name and channel 0.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class EagleEyeBean {
    @Expose
    public String name = "";

    @Expose
    public int channelNo = 0;

    public int getChannelNo() {
        return channelNo;
    }

    public String getName() {
        return name;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public void setName(String name) {
        this.name = name;
    }
}
