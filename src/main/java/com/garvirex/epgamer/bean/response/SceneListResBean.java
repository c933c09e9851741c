/*
 * Wraps the GameSceneBean list sent under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameSceneBean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SceneListResBean extends BaseResBean {
    /**
     * Stays null when data is absent; getData returns this same list.
     */
    @Expose public ArrayList<GameSceneBean> data;

    public ArrayList<GameSceneBean> getData() {
        return data;
    }

    public void setData(ArrayList<GameSceneBean> data) {
        this.data = data;
    }
}
