/*
 * Holds one channel's speed configuration as a JSON string, plus a float array of per-level
 * speeds.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class SpeedConfigBean {

    @Expose
    public String channelNo = "";//通道号
    @Expose
    public String speed;//速度配置
    public float[] speedValues;//记录各等级的速度

    public String getChannelNo() {
        return channelNo;
    }

    public String getSpeed() {
        return speed;
    }

    public float[] getSpeedValues() {
        return speedValues;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setSpeedValues(float[] speedValues) {
        this.speedValues = speedValues;
    }
}
