/*
 * Carries one GameResultBean under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameResultBean;

import com.google.gson.annotations.Expose;

/**
 * 查询用户游戏得分结果
 */
public class GameResultResBean extends BaseResBean {
    /**
     * Null when the reply has no data object.
     */
    @Expose public GameResultBean data;

    public GameResultBean getData() {
        return data;
    }

    public void setData(GameResultBean data) {
        this.data = data;
    }
}
