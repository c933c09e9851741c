/*
 * Order request that adds a recharge code, payment method, token and plan ID to the common fields.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class SubmitOrderBean extends BaseReqBean {

    @Expose
    public String rechargeCode;

    @Expose
    public String payment;

    @Expose
    public String token;

    @Expose
    public String planId;

    /**
     * payment defaults to WEIXIN, and token and planId to empty, but rechargeCode stays null, so
     * Gson leaves it out until set unless nulls are serialized.
     */
    public SubmitOrderBean() {
        payment = "WEIXIN";
        token = "";
        planId = "";
    }

    public String getPayment() {
        return payment;
    }

    public String getPlanId() {
        return planId;
    }

    public String getRechargeCode() {
        return rechargeCode;
    }

    public String getToken() {
        return token;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setRechargeCode(String rechargeCode) {
        this.rechargeCode = rechargeCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
