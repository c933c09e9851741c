/*
 * Wraps the GameM1TrackUsersBean list sent under the data key.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameM1TrackUsersBean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GameM1OnTrackUsersResBean extends BaseResBean {
    /**
     * Stays null when data is absent; getData hands back this same list.
     */
    @Expose public ArrayList<GameM1TrackUsersBean> data;

    public ArrayList<GameM1TrackUsersBean> getData() {
        return data;
    }

    public void setData(ArrayList<GameM1TrackUsersBean> data) {
        this.data = data;
    }
}
