/*
 * Holds the fields sent with every request: a source tag, user ID, app version, platform name and
 * OS release string. The constructor fills them so every subclass starts with defaults. The
 * setters let callers replace any of them before Gson serializes the @Expose fields.
 */
package com.garvirex.epgamer.bean.request;

import android.os.Build;

import app.util.NetUtils;
import com.google.gson.annotations.Expose;

public abstract class BaseReqBean {

    @Expose
    public String from;

    @Expose
    public String userID;

    @Expose
    public String ver;

    @Expose
    public String appSystem;

    @Expose
    public String systemVer;

    /**
     * userID starts empty, and ver is fetched from NetUtils once per instance.
     */
    public BaseReqBean() {
        from = "userapp";
        userID = "";
        ver = NetUtils.getVersionName();
        appSystem = "Android";
        systemVer = Build.VERSION.RELEASE;
    }

    public String getAppSystem() {
        return appSystem;
    }

    public String getFrom() {
        return from;
    }

    public String getSystemVer() {
        return systemVer;
    }

    public String getUserID() {
        return userID;
    }

    public String getVer() {
        return ver;
    }

    public void setAppSystem(String appSystem) {
        this.appSystem = appSystem;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSystemVer(String systemVer) {
        this.systemVer = systemVer;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

}
