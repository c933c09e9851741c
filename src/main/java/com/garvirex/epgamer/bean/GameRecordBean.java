/*
 * Holds one game session record: id, begin and end times, scene id and name, ticket, and a list of
 * per-player GameRecordDetailBean entries. Every field is @Expose so Gson maps the nested list
 * together with the record.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GameRecordBean {
    @Expose
    public String  gameId   = "";

    @Expose
    public String  beginTime = "";

    @Expose
    public String  endTime  = "";

    @Expose
    public String  sceneId = "";

    @Expose
    public String  sceneName = "";

    /**
     * ticket defaults to -1, not 0, so a record whose JSON omits it can be told apart from one
     * with a zero ticket.
     */
    @Expose
    public int ticket = -1;

    /**
     * The detail list has no initializer and stays null when the JSON lacks it, so callers
     * iterating it must check for null.
     */
    @Expose
    public ArrayList<GameRecordDetailBean> gameRecordDetails;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGameId() {
        return gameId;
    }

    public ArrayList<GameRecordDetailBean> getGameRecordDetails() {
        return gameRecordDetails;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public int getTicket() {
        return ticket;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameRecordDetails(ArrayList<GameRecordDetailBean> gameRecordDetails) {
        this.gameRecordDetails = gameRecordDetails;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

}
