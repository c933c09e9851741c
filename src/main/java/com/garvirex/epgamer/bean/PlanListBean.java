/*
 * Holds one plan entry parsed from JSON.
 */
package com.garvirex.epgamer.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlanListBean {

    @Expose
    public String planId = "";
    /**
     * The JSON key class is mapped to className because class is a reserved word in Java.
     */
    @Expose
    @SerializedName("class")
    public String className = "";
    @Expose
    public String rechargeCode = "";
    @Expose
    public String description = "";

}
