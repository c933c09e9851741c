/*
 * A feedback request: title, content and type go out together with the userID, from and token
 * copied from a general request. Each of the three text fields starts empty, so one never set is
 * serialized as empty text rather than dropped as null.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class ComFeedbackBean extends GeneralReqBean {

    @Expose
    public String title = "";

    @Expose
    public String content = "";

    @Expose
    public String type = "";

    /**
     * Takes userID, from and token from generalBean; a null argument keeps the defaults.
     */
    public ComFeedbackBean(GeneralReqBean generalBean) {
        // The copy goes through the setters, so each field takes exactly what the source holds,
        // null included.
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

}
