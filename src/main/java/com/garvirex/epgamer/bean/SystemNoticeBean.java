/*
 * Holds one system notice parsed from JSON: area, race, title, notice text and creation time, all
 * kept as strings. Every field starts as an empty string, so a key missing from the JSON leaves
 * that field empty rather than null.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class SystemNoticeBean {
    @Expose
    public String area = "";
    @Expose
    public String race = "";
    @Expose
    public String title = "";
    @Expose
    public String notice = "";
    @Expose
    public String createTime = "";

    public String getArea() {
        return area;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNotice() {
        return notice;
    }

    public String getRace() {
        return race;
    }

    public String getTitle() {
        return title;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
