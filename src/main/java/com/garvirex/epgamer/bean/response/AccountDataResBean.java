package com.garvirex.epgamer.bean.response;

import d.e.b.d0.a;

/**
 * Unlike most response beans here, this one does not extend BaseResBean. Every field is null until
 * a setter runs.
 */
public class AccountDataResBean {

    @a public String remainingTime;

    @a public String timeEnd;

    @a public String status;

    @a public String from;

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
