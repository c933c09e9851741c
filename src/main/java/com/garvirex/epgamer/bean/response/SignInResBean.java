/*
 * Sign-in reply with an int reward defaulting to 0 and an ad link defaulting to empty.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class SignInResBean extends BaseResBean {
    @Expose public int reward = 0;
    /**
     * Stored as received; nothing here checks its form.
     */
    @Expose public String adLink = "";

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
