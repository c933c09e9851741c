/*
 * Sign-in request built directly on the common fields; it adds its own token, a sign-in time and a
 * ueid read from ConfigDao at construction.
 */
package com.garvirex.epgamer.bean.request;

import app.localdb.dao.ConfigDao;
import com.google.gson.annotations.Expose;

public class SignInReqBean extends BaseReqBean {

    @Expose
    public String token = "";

    @Expose
    public String signInTime = "";

    @Expose
    public String ueid = ConfigDao.getUeId();

    /**
     * After the common defaults and these field initializers have run, a non-null source
     * overwrites user ID, source and token; signInTime stays empty.
     */
    public SignInReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getSignInTime() {
        return signInTime;
    }

    public String getToken() {
        return token;
    }

    public String getUeid() {
        return ueid;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUeid(String ueid) {
        this.ueid = ueid;
    }

}
