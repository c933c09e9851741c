package com.garvirex.epgamer.bean.response;

import d.e.b.d0.a;
import d.e.b.n;

/**
 * Does not extend BaseResBean. All three fields are null until set.
 */
public class PlanListResBean {

    @a public String from;

    @a public String status;

    @a public n plans;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public n getPlans() {
        return plans;
    }

    public void setPlans(n plans) {
        this.plans = plans;
    }

    @Override
    public String toString() {
        // Only from is quoted here. status and plans print unquoted, so a null status and the text
        // null look alike.
        return "PlanListResBean{" +
                "from='" + from + '\'' +
                ", status=" + status +
                ", plans=" + plans +
                '}';
    }
}
