/*
 * Describes one game scene as received from JSON and derives its display strings. The raw fields
 * are @Expose. calculateShow turns the counts, ticket, state, opened flag and eagle-eye list into
 * onlineUserNumStr, ticketStr, carNumStr, stateStr, eagleEyesJson and isUnderConstruction, so it
 * must run after deserialization and after any change to those inputs. mergeScene overwrites every
 * field of this object with another scene's values, including those derived strings, so existing
 * references to this object see the new data.
 */
package com.garvirex.epgamer.bean;

import android.text.TextUtils;

import app.util.JsonUtils;
import app.util.NetUtils;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GameSceneBean {
    @Expose
    public String id = "";

    @Expose
    public String name = "";

    @Expose
    public String depict = "";

    @Expose
    public String imgUrl = "";

    @Expose
    public String rule = "";

    @Expose
    public int ticket = 0;

    @Expose
    public int limitTime = 0;

    @Expose
    public int state = 0;

    @Expose
    public int onlineUserNum = 0;

    @Expose
    public int carNum = 0;

    @Expose
    public ArrayList<EagleEyeBean> eagleEyes;

    @Expose
    public boolean isUnderConstruction = false;

    @Expose
    public int minPlayers = 0;

    @Expose
    public int opened = 0;

    @Expose
    public int speedLevel = 0;

    @Expose
    public String causeMsg = "";

    @Expose
    public int gameMode = 0;

    @Expose
    public int checkInvCode = 0;

    @Expose
    public int racingType = 0;

    /**
     * racingLaps and racingTimeout default to 5 and 10 when the JSON omits them, matching
     * ControlTopUIParams.
     */
    @Expose
    public int racingLaps = 5;

    @Expose
    public int racingTimeout = 10;

    @Expose
    public String boxId = "";

    /**
     *    拼接赋值
     */
    public String onlineUserNumStr = "";

    public String ticketStr = "";

    public String stateStr = "";

    public String eagleEyesJson = "";

    public String carNumStr = "";

    /**
     * Steps run in order, and later ones overwrite earlier results. First the plain labels are
     * built. For example, onlineUserNum 1500 gives "999+人在线", 42 gives "42人在线", and ticket 20
     * gives "20金币入场".
     */
    public void calculateShow() {
        onlineUserNumStr = onlineUserNum > 999 ? "999+人在线" : onlineUserNum + "人在线";
        ticketStr = ticket + "金币入场";
        carNumStr = carNum + "辆车";

        // stateStr is set only when gameMode is 2. In any other mode it keeps whatever it held
        // before: empty on a fresh object, or a value left from an earlier call or merge.
        if (gameMode == 2) {
            stateStr = NetUtils.getStatusLabel(state);
        }

        // The list is wrapped even when null, so eagleEyesJson is rebuilt on every call from the
        // current eagleEyes reference.
        EagleEyesIntent eagleEyesIntent = new EagleEyesIntent();
        eagleEyesIntent.setEagleEyes(eagleEyes);
        eagleEyesJson = JsonUtils.toJson(eagleEyesIntent);

        // When opened is 0 the scene counts as closed. The online, car and state labels are
        // blanked, and the ticket label becomes causeMsg, or "未开放..." when causeMsg is null or
        // empty. For example, opened 0 with an empty causeMsg leaves ticketStr as "未开放...".
        if (opened != 0) {
            isUnderConstruction = false;
        } else {
            isUnderConstruction = true;
            onlineUserNumStr = "";
            ticketStr = TextUtils.isEmpty(causeMsg) ? "未开放..." : causeMsg;
            carNumStr = "";
            stateStr = "";
        }

        // Checked last, so a minPlayers below 2 (including 0 or negative) blanks stateStr whatever
        // gameMode or opened produced.
        if (minPlayers < 2) {
            stateStr = "";
        }
    }

    public String getBoxId() {
        return boxId;
    }

    public int getCarNum() {
        return carNum;
    }

    public String getCarNumStr() {
        return carNumStr;
    }

    public String getCauseMsg() {
        return causeMsg;
    }

    public int getCheckInvCode() {
        return checkInvCode;
    }

    public String getDepict() {
        return depict;
    }

    public ArrayList<EagleEyeBean> getEagleEyes() {
        return eagleEyes;
    }

    public String getEagleEyesJson() {
        return eagleEyesJson;
    }

    public int getGameMode() {
        return gameMode;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public int getMinPlayers() {
        return minPlayers;
    }

    public String getName() {
        return name;
    }

    public int getOnlineUserNum() {
        return onlineUserNum;
    }

    public String getOnlineUserNumStr() {
        return onlineUserNumStr;
    }

    public int getOpened() {
        return opened;
    }

    public int getRacingLaps() {
        return racingLaps;
    }

    public int getRacingTimeout() {
        return racingTimeout;
    }

    public int getRacingType() {
        return racingType;
    }

    public String getRule() {
        return rule;
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    public int getState() {
        return state;
    }

    public String getStateStr() {
        return stateStr;
    }

    public int getTicket() {
        return ticket;
    }

    public String getTicketStr() {
        return ticketStr;
    }

    public boolean isUnderConstruction() {
        return isUnderConstruction;
    }

    /**
     *     拼接对象赋值给原有对象
     */
    public void mergeScene(GameSceneBean sceneBean) {
        this.id = sceneBean.getId();
        this.name = sceneBean.getName();
        this.depict = sceneBean.getDepict();
        this.imgUrl = sceneBean.getImgUrl();
        this.rule = sceneBean.getRule();
        this.ticket = sceneBean.getTicket();
        this.limitTime = sceneBean.getLimitTime();
        this.state = sceneBean.getState();
        this.onlineUserNum = sceneBean.getOnlineUserNum();
        this.onlineUserNumStr = sceneBean.getOnlineUserNumStr();
        this.ticketStr = sceneBean.getTicketStr();
        this.stateStr = sceneBean.getStateStr();
        this.carNum = sceneBean.getCarNum();
        this.eagleEyes = sceneBean.getEagleEyes();
        this.eagleEyesJson = sceneBean.getEagleEyesJson();
        this.isUnderConstruction = sceneBean.isUnderConstruction();
        this.minPlayers = sceneBean.getMinPlayers();
        this.opened = sceneBean.getOpened();
        this.carNumStr = sceneBean.getCarNumStr();
        this.speedLevel = sceneBean.getSpeedLevel();
        this.causeMsg = sceneBean.getCauseMsg();
        this.gameMode = sceneBean.getGameMode();
        this.checkInvCode = sceneBean.getCheckInvCode();
        this.racingType = sceneBean.getRacingType();
        this.racingLaps = sceneBean.getRacingLaps();
        this.racingTimeout = sceneBean.getRacingTimeout();
        this.boxId = sceneBean.getBoxId();
    }

    public void setCarNum(int carNum) {
        this.carNum = carNum;
    }

    public void setDepict(String depict) {
        this.depict = depict;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineUserNum(int onlineUserNum) {
        this.onlineUserNum = onlineUserNum;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

}
