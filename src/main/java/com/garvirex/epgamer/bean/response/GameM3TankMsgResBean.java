/*
 * Carries one GameM3TankMsgBean under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameM3TankMsgBean;

import com.google.gson.annotations.Expose;

/**
 * M3狙击游戏：查询坦克状态、金币、子弹、生命、爆炸
 */
public class GameM3TankMsgResBean extends BaseResBean {
    /**
     * Null when the reply has no data object.
     */
    @Expose public GameM3TankMsgBean data;

    public GameM3TankMsgBean getData() {
        return data;
    }

    public void setData(GameM3TankMsgBean data) {
        this.data = data;
    }
}
