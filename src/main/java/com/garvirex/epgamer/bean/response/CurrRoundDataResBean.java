/*
 * Reports the current round: lap count, last lap time, last end time, best lap time and a start
 * flag, decoded through Gson on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class CurrRoundDataResBean extends BaseResBean {
    /**
     * Gson builds the object through its no-argument constructor, so these initializers run, and a
     * missing key leaves 0 or an empty string instead of null; an explicit JSON null still
     * overwrites the strings.
     */
    @Expose public int laps = 0;
    @Expose public String lastLapRecord = "";
    @Expose public String lastEndTime = "";
    @Expose public String bestLapRecord = "";
    /**
     * Plain int defaulting to 0; no value is checked here.
     */
    @Expose public int startFlag = 0;

    public String getBestLapRecord() {
        return bestLapRecord;
    }

    public void setBestLapRecord(String bestLapRecord) {
        this.bestLapRecord = bestLapRecord;
    }

    public int getLaps() {
        return laps;
    }

    public void setLaps(int laps) {
        this.laps = laps;
    }

    public String getLastEndTime() {
        return lastEndTime;
    }

    public void setLastEndTime(String lastEndTime) {
        this.lastEndTime = lastEndTime;
    }

    public String getLastLapRecord() {
        return lastLapRecord;
    }

    public void setLastLapRecord(String lastLapRecord) {
        this.lastLapRecord = lastLapRecord;
    }

    public int getStartFlag() {
        return startFlag;
    }

    public void setStartFlag(int startFlag) {
        this.startFlag = startFlag;
    }
}
