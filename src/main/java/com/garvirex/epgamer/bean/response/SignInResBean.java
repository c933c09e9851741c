package com.garvirex.epgamer.bean.response;

import d.e.b.d0.a;

public class SignInResBean extends BaseResBean {
    /**
     * reward starts at 0 and adLink empty, so an unset bean reads as no reward with no link.
     */
    @a public int reward = 0;
    @a public String adLink = "";

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }
}
