/*
 * Ranking reply: a list of RankingRecordBean plus the requesting user's own position and lap
 * record.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.RankingRecordBean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

// 周排行榜和月排行榜
public class RankingListResBean extends BaseResBean {

    @Expose public ArrayList<RankingRecordBean> records;

    /**
     * mePos and meLapRecord are strings defaulting to empty, while records has no initializer and
     * stays null when absent.
     */
    @Expose public String mePos = "";

    @Expose public String meLapRecord = "";

    public ArrayList<RankingRecordBean> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<RankingRecordBean> records) {
        this.records = records;
    }

    public String getMePos() {
        return mePos;
    }

    public void setMePos(String mePos) {
        this.mePos = mePos;
    }

    public String getMeLapRecord() {
        return meLapRecord;
    }

    public void setMeLapRecord(String meLapRecord) {
        this.meLapRecord = meLapRecord;
    }
}
