/*
 * Holds an account-time reply decoded from JSON: remaining time, end time, status and source, all
 * kept as strings with no parsing.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class AccountDataResBean {

    /**
     * Unlike most beans here it has no initializers and no base class, so any key the JSON omits
     * leaves its field null rather than empty.
     */
    @Expose public String remainingTime;

    @Expose public String timeEnd;

    @Expose public String status;

    @Expose public String from;

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
