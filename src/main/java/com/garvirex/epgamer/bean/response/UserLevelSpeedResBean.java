package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class UserLevelSpeedResBean extends BaseResBean {
    /**
     * 0 until set; DivisionRequest stores only a positive value.
     */
    @Expose public int divisionId;

    public int getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(int divisionId) {
        this.divisionId = divisionId;
    }
}
