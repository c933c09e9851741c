/*
 * Holds one channel's steering configuration as a JSON string, plus a float array of steering
 * values.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class SteerConfigBean {

    @Expose
    public String channelNo = "";//通道号
    @Expose
    public String steer = "";//转向配置
    public float steerValues[];

    public String getChannelNo() {
        return channelNo;
    }

    public String getSteer() {
        return steer;
    }

    public float[] getSteerValues() {
        return steerValues;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setSteer(String steer) {
        this.steer = steer;
    }

    public void setSteerValues(float[] steerValues) {
        this.steerValues = steerValues;
    }
}
