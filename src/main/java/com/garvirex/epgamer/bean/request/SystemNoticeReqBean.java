/*
 * Notice request that adds area, race and token to the common fields, seeded from a general bean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class SystemNoticeReqBean extends BaseReqBean {

    @Expose
    public String area;

    @Expose
    public String race;

    @Expose
    public String token;

    /**
     * All three start empty. A null source leaves token empty, userID empty and from as userapp. A
     * non-null source has its token assigned directly rather than through setToken.
     */
    public SystemNoticeReqBean(GeneralReqBean generalBean) {

        area = "";
        race = "";
        token = "";

        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            token = generalBean.getToken();
        }
    }

    public String getArea() {
        return area;
    }

    public String getRace() {
        return race;
    }

    public String getToken() {
        return token;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
