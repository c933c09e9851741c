/*
 * Holds the state of one session parsed from JSON: its status, the online user count, the game
 * mode, and the lists of cars and eagle-eye views.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SceneInfoDataBean {

    @Expose
    public int state = 0;//场次状态
    @Expose
    public int onlineUserNum = 0;//在线用户数
    @Expose
    public int gameMode = 0;//比赛模式

    /**
     * Neither list has an initializer, so each stays null when the JSON omits it; check for null
     * before iterating. The getters return these same list objects, not copies.
     */
    @Expose
    public ArrayList<ToyCarBean> cars;//小车列表
    @Expose
    public ArrayList<EagleEyeBean> eagleEyes;//鹰眼列表

    public ArrayList<ToyCarBean> getCars() {
        return cars;
    }

    public ArrayList<EagleEyeBean> getEagleEyes() {
        return eagleEyes;
    }

    public int getGameMode() {
        return gameMode;
    }

    public int getOnlineUserNum() {
        return onlineUserNum;
    }

    public int getState() {
        return state;
    }

    public void setCars(ArrayList<ToyCarBean> cars) {
        this.cars = cars;
    }

    public void setEagleEyes(ArrayList<EagleEyeBean> eagleEyes) {
        this.eagleEyes = eagleEyes;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setOnlineUserNum(int onlineUserNum) {
        this.onlineUserNum = onlineUserNum;
    }

    public void setState(int state) {
        this.state = state;
    }
}
