package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

/**
 * Fields every server reply carries: status (a number as text, "0" for success) and msg.
 */
public class BaseResBean {

    @Expose
    public String status;

    @Expose
    public String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
