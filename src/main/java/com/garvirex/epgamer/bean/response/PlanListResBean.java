/*
 * Plan-list reply with source, status and the plans as an untyped JsonArray; no base class and no
 * defaults, so absent keys stay null.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;
import com.google.gson.JsonArray;

public class PlanListResBean {

    @Expose public String from;

    @Expose public String status;

    @Expose public JsonArray plans;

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

    public JsonArray getPlans() {
        return plans;
    }

    public void setPlans(JsonArray plans) {
        this.plans = plans;
    }

    @Override
    public String toString() {
        // status is printed without the quotes that wrap from, and plans appears as its JSON text.
        return "PlanListResBean{" +
                "from='" + from + '\'' +
                ", status=" + status +
                ", plans=" + plans +
                '}';
    }
}
