/*
 * The order kept between starting a payment and its result: the inherited token plus the trade
 * number, which starts as empty text.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

/**
 * The stored order: the user's token and the last trade number.
 */
public class OrderBean extends GeneralReqBean {

    @Expose
    public String tradeNo = "";

    public OrderBean() {
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    public String toString() {
        // Prints userID, token and tradeNo only.
        return "OrderBean{" +
                "userID='" + userID + '\'' +
                ", token='" + token + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                '}';
    }
}
