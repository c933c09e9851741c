/*
 * A request for game PK records within a time range. beginTime and endTime hold text in the form
 * given on each field, and the identity fields are copied from a general request.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GamePKRecordReqBean extends GeneralReqBean {

    /** "yyyy-MM-dd HH:mm:ss" */
    @Expose
    public String beginTime = "";

    /** "yyyy-MM-dd HH:mm:ss" */
    @Expose
    public String endTime = "";

    /**
     * Takes userID, from and token from generalBean; a null argument keeps the defaults.
     */
    public GamePKRecordReqBean(GeneralReqBean generalBean) {
        // With a null source, userID, from and token keep their initial values. Otherwise the
        // three values are copied as they are, null included.
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
