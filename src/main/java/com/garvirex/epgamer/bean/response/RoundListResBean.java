package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.RoundRecordBean;

import d.e.b.d0.a;

import java.util.ArrayList;

public class RoundListResBean extends BaseResBean {

    /**
     * Null until set. getRecords returns this same list rather than a copy.
     */
    @a public ArrayList<RoundRecordBean> records;

    /**
     * laps is a String here, unlike the int laps in CurrRoundDataResBean, so convert before
     * comparing counts.
     */
    @a public String laps = "";

    @a public String bestLapRecord = "";

    @a public String monthPostion = "";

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
