package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameM3GameResultBean;

import d.e.b.d0.a;

public class GameM3GameResultResBean extends BaseResBean {
    /**
     * Null until set. No default object is created, so getData can return null.
     */
    @a public GameM3GameResultBean data;

    public GameM3GameResultBean getData() {
        return data;
    }

    public void setData(GameM3GameResultBean data) {
        this.data = data;
    }
}
