/*
 * Wraps the SystemNoticeBean list sent under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.SystemNoticeBean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SystemNoticeResBean extends BaseResBean {
    /**
     * Stays null when data is absent; getData returns this same list.
     */
    @Expose public ArrayList<SystemNoticeBean> data;

    public ArrayList<SystemNoticeBean> getData() {
        return data;
    }

    public void setData(ArrayList<SystemNoticeBean> data) {
        this.data = data;
    }
}
