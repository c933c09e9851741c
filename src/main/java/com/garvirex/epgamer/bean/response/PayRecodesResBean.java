/*
 * Payment-records reply holding source, status and the records as a raw Gson JsonArray left for
 * the caller to walk.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;
import com.google.gson.JsonArray;

public class PayRecodesResBean {

    @Expose public String from;

    @Expose public String status;

    /**
     * Kept as a JsonArray rather than typed beans, so each element must be read through the
     * JsonElement API.
     */
    @Expose public JsonArray records;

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

    public JsonArray getRecords() {
        return records;
    }

    public void setRecords(JsonArray records) {
        this.records = records;
    }

    @Override
    public String toString() {
        // The records array is printed through JsonArray's own toString, which renders it as JSON
        // text.
        return "PayRecodesResBean{" +
                "from='" + from + '\'' +
                ", status='" + status + '\'' +
                ", records=" + records +
                '}';
    }
}
