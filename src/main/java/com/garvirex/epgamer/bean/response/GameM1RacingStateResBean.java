/*
 * Racing-state reply for the M1 game, combining lock or start state, game id, remaining time and
 * the user's game state. Without the matching keys a decoded object reads racingState 0 and
 * remainTime 10, which under the field notes means a locked car with 10 left before unlock.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

/**
 * M1游戏倒计时
 */
public class GameM1RacingStateResBean extends BaseResBean {

    /**
     * 竞速状态
     * 0：锁车
     * 1：起动
     */
    @Expose public int racingState = 0;

    /**
     * 游戏 ID
     */
    @Expose public String gameId = "";

    /**
     * 剩余时间。若 racingState = 0，表示解锁的剩余时间；若 racingState = 1，表示游戏的剩余时间。
     */
    @Expose public int remainTime = 10;

    /**
     * 游戏状态：
     * 0：待命
     * 1：倒计时
     * 2：开始游戏
     * 3：结束
     */
    @Expose public int userGameState = 0;

    /**
     * Accessors store and return raw ints; a value outside the documented states is kept as
     * received.
     */
    public int getRacingState() {
        return racingState;
    }

    public void setRacingState(int racingState) {
        this.racingState = racingState;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getRemainTime() {
        return remainTime;
    }

    /**
     * remainTime is read against racingState, so changing one without the other changes what the
     * number means.
     */
    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public int getUserGameState() {
        return userGameState;
    }

    public void setUserGameState(int userGameState) {
        this.userGameState = userGameState;
    }
}
