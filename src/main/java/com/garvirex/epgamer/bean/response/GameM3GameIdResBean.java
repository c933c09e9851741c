/*
 * Carries one GameM3GameIdBean under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameM3GameIdBean;

import com.google.gson.annotations.Expose;

public class GameM3GameIdResBean extends BaseResBean {
    /**
     * Null when the reply has no data object.
     */
    @Expose public GameM3GameIdBean data;

    public GameM3GameIdBean getData() {
        return data;
    }

    public void setData(GameM3GameIdBean data) {
        this.data = data;
    }
}
