package com.garvirex.epgamer.bean.response;

import d.e.b.d0.a;

public class EnterSceneRewardResBean extends BaseResBean {
    @a public int remainNum = 0;
    /**
     * Starts at 500, not 0, so a fresh instance already reports 500 coins before any value is set.
     */
    @a public int hgCoin = 500;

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
