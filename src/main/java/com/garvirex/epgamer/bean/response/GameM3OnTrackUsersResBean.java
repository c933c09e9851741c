/*
 * Wraps the GameM3OnTrackUsersBean list sent under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameM3OnTrackUsersBean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GameM3OnTrackUsersResBean extends BaseResBean {
    /**
     * Stays null when data is absent; getData hands back this same list.
     */
    @Expose public ArrayList<GameM3OnTrackUsersBean> data;

    public ArrayList<GameM3OnTrackUsersBean> getData() {
        return data;
    }

    public void setData(ArrayList<GameM3OnTrackUsersBean> data) {
        this.data = data;
    }
}
