/*
 * Round-history reply combining a list of RoundRecordBean with lap count, best lap time and a
 * month position, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.RoundRecordBean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class RoundListResBean extends BaseResBean {

    @Expose public ArrayList<RoundRecordBean> records;

    /**
     * laps is a String here although the current-round reply keeps it as an int; Gson's string
     * adapter also accepts a JSON number for it.
     */
    @Expose public String laps = "";

    @Expose public String bestLapRecord = "";

    /**
     * monthPostion is both the field name and, under default naming, the JSON key, so it must
     * match the key spelling in the reply.
     */
    @Expose public String monthPostion = "";

    public ArrayList<RoundRecordBean> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<RoundRecordBean> records) {
        this.records = records;
    }

    public String getLaps() {
        return laps;
    }

    public void setLaps(String laps) {
        this.laps = laps;
    }

    public String getBestLapRecord() {
        return bestLapRecord;
    }

    public void setBestLapRecord(String bestLapRecord) {
        this.bestLapRecord = bestLapRecord;
    }

    public String getMonthPostion() {
        return monthPostion;
    }

    public void setMonthPostion(String monthPostion) {
        this.monthPostion = monthPostion;
    }
}
