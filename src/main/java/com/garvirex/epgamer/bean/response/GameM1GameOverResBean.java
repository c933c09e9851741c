package com.garvirex.epgamer.bean.response;

/**
 * M1 竞速游戏的结束播报
 */
public class GameM1GameOverResBean extends BaseResBean {
}
