/*
 * Race settings with defaults: mode 1, five laps, type 0, timeout 10.
 */
package com.garvirex.epgamer.bean;

public class ControlTopUIParams {
    public int gameMode = 1;

    /*
     * 竞速圈数
     */
    public int racingLaps = 5;

    public int racingType = 0;

    public int racingTimeout = 10;
}
