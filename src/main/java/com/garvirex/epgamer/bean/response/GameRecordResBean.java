/*
 * Wraps the GameRecordBean list sent under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameRecordBean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GameRecordResBean extends BaseResBean {
    /**
     * Stays null when data is absent; getData returns this same list.
     */
    @Expose public ArrayList<GameRecordBean> data;

    public ArrayList<GameRecordBean> getData() {
        return data;
    }

    public void setData(ArrayList<GameRecordBean> data) {
        this.data = data;
    }
}
