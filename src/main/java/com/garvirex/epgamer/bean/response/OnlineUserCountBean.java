/*
 * Online-user count reply: a query time kept as a string and a count defaulting to 0.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class OnlineUserCountBean extends BaseResBean {
    @Expose public String queryTime = "";
    /**
     * A reply without count reads as 0, indistinguishable from a reported 0.
     */
    @Expose public int count = 0;

    public String getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
