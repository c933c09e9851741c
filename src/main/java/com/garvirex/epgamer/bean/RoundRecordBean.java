/*
 * Holds one lap of a race record parsed from JSON: the lap number and the lap time, both kept as
 * strings rather than numbers.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

public class RoundRecordBean {
    @Expose
    public String lapNr = "";//圈数

    @Expose
    public String lapRecord = "";//圈时间

    public String getLapNr() {
        return lapNr;
    }

    public String getLapRecord() {
        return lapRecord;
    }

    public void setLapNr(String lapNr) {
        this.lapNr = lapNr;
    }

    public void setLapRecord(String lapRecord) {
        this.lapRecord = lapRecord;
    }
}
