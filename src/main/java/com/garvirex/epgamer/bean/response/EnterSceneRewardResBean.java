/*
 * Reply to entering a scene, giving a remaining count and a coin amount.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class EnterSceneRewardResBean extends BaseResBean {
    @Expose public int remainNum = 0;
    /**
     * Defaults to 500, not 0, so a reply without hgCoin still reads as 500.
     */
    @Expose public int hgCoin = 500;

    public int getRemainNum() {
        return remainNum;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public int getHgCoin() {
        return hgCoin;
    }

    public void setHgCoin(int hgCoin) {
        this.hgCoin = hgCoin;
    }
}
