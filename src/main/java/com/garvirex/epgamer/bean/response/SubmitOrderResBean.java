/*
 * Reply to order submission, returning the source, trade number, return and result codes, and a
 * set of payment parameters: app id, partner id, prepay id, package, nonce, timestamp and sign. It
 * does not extend BaseResBean and sets no defaults, so any key the JSON omits stays null. All
 * values, timestamp included, are strings passed on as received.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class SubmitOrderResBean {

    @Expose public String from;

    @Expose public String tradeNo;

    /**
     * return_code and return_msg sit beside result_code; this class compares none of them to any
     * value, so a caller must check them before relying on the payment fields.
     */
    @Expose public String return_code;

    @Expose public String return_msg;

    @Expose public String result_code;

    @Expose public String appid;

    @Expose public String partnerid;

    @Expose public String prepayid;

    /**
     * A Java field cannot be named package, so this one is packageStr, and under Gson's default
     * naming it reads the key packageStr.
     */
    @Expose public String packageStr;

    @Expose public String noncestr;

    /**
     * A String, so it keeps whatever digits or format the JSON carries without conversion.
     */
    @Expose public String timestamp;

    @Expose public String sign;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackageStr() {
        return packageStr;
    }

    public void setPackageStr(String packageStr) {
        this.packageStr = packageStr;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Prints all twelve fields, sign included, each in single quotes, with a null field shown
        // as 'null'.
        return "SubmitOrderResBean{" +
                "from='" + from + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", return_code='" + return_code + '\'' +
                ", return_msg='" + return_msg + '\'' +
                ", result_code='" + result_code + '\'' +
                ", appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", packageStr='" + packageStr + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
