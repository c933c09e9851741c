package com.garvirex.epgamer.bean.response;

/**
 * M3狙击游戏，购买生命，没有返回内容
 */
public class GameM3PurchaseBloodResBean extends BaseResBean {
}
