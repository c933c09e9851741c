package com.garvirex.epgamer.bean.response;

import d.e.b.d0.a;
import d.e.b.n;

/**
 * Does not extend BaseResBean. All three fields are null until set.
 */
public class PayRecodesResBean {

    @a public String from;

    @a public String status;

    @a public n records;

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

    public n getRecords() {
        return records;
    }

    public void setRecords(n records) {
        this.records = records;
    }

    @Override
    public String toString() {
        // records prints unquoted through its own toString, while from and status are quoted.
        return "PayRecodesResBean{" +
                "from='" + from + '\'' +
                ", status='" + status + '\'' +
                ", records=" + records +
                '}';
    }
}
