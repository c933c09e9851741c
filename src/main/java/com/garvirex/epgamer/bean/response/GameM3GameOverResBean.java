package com.garvirex.epgamer.bean.response;

/**
 * M3 狙击游戏结束
 */
public class GameM3GameOverResBean extends BaseResBean {
}
