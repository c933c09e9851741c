package com.garvirex.epgamer.bean.response;

/**
 * M3狙击游戏，购买子弹，没有返回内容
 */
public class GameM3PurchaseBulletResBean extends BaseResBean {
}
