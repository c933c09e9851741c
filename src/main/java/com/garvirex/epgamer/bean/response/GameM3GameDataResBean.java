/*
 * Carries one GameM3GameDataBean under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameM3GameDataBean;

import com.google.gson.annotations.Expose;

public class GameM3GameDataResBean extends BaseResBean {
    /**
     * Null when the reply has no data object.
     */
    @Expose public GameM3GameDataBean data;

    public GameM3GameDataBean getData() {
        return data;
    }

    public void setData(GameM3GameDataBean data) {
        this.data = data;
    }
}
