package com.garvirex.epgamer.bean.response;

/**
 * M3 狙击游戏: 再来一次
 */
public class GameM3GameAgainResBean extends BaseResBean {
}
