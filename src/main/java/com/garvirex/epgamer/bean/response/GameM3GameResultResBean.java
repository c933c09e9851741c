/*
 * Carries one GameM3GameResultBean under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameM3GameResultBean;

import com.google.gson.annotations.Expose;

public class GameM3GameResultResBean extends BaseResBean {
    /**
     * Null when the reply has no data object.
     */
    @Expose public GameM3GameResultBean data;

    public GameM3GameResultBean getData() {
        return data;
    }

    public void setData(GameM3GameResultBean data) {
        this.data = data;
    }
}
