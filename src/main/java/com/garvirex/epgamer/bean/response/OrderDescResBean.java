/*
 * Describes an order outcome: trade number, result code, transaction id, total fee and end time,
 * all strings kept as the JSON gives them. It does not extend BaseResBean and has no initializers,
 * so absent keys leave null.
 */
package com.garvirex.epgamer.bean.response;

import com.google.gson.annotations.Expose;

public class OrderDescResBean {

    @Expose public String tradeNo;

    /**
     * The snake_case names are the JSON keys under Gson's default naming; renaming a field changes
     * the key it reads.
     */
    @Expose public String result_code;

    @Expose public String transaction_id;

    /**
     * Held as a string, so any arithmetic on the fee needs parsing first.
     */
    @Expose public String total_fee;

    //订单有效期
    @Expose public String time_end;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    @Override
    public String toString() {
        // Prints every field in single quotes; a null field shows as 'null', so an empty string
        // and a missing value look different.
        return "OrderDescResBean{" +
                "tradeNo='" + tradeNo + '\'' +
                ", result_code='" + result_code + '\'' +
                ", transaction_id='" + transaction_id + '\'' +
                ", total_fee='" + total_fee + '\'' +
                ", time_end='" + time_end + '\'' +
                '}';
    }
}
