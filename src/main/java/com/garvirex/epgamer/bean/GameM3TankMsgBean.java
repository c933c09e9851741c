package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class GameM3TankMsgBean {
    /**
     * id is a long, so values beyond the int range fit without overflow.
     */
    @Expose
    public long id = 0;

    @Expose
    public String tidings = "";

    @Expose
    public int camp = 0;

    /**
     * msgTm stays text; no parsing or formatting happens here.
     */
    @Expose
    public String msgTm = "";

    @Expose
    public String fireFrom = "";

    @Expose
    public String fireTo = "";

    @Expose
    public int bulletType = 0;

    public int getBulletType() {
        return bulletType;
    }

    public int getCamp() {
        return camp;
    }

    public String getFireFrom() {
        return fireFrom;
    }

    public String getFireTo() {
        return fireTo;
    }

    public long getId() {
        return id;
    }

    public String getMsgTm() {
        return msgTm;
    }

    public String getTidings() {
        return tidings;
    }

    public void setBulletType(int bulletType) {
        this.bulletType = bulletType;
    }

    public void setCamp(int camp) {
        this.camp = camp;
    }

    public void setFireFrom(String fireFrom) {
        this.fireFrom = fireFrom;
    }

    public void setFireTo(String fireTo) {
        this.fireTo = fireTo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMsgTm(String msgTm) {
        this.msgTm = msgTm;
    }

    public void setTidings(String tidings) {
        this.tidings = tidings;
    }

}
