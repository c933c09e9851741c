/*
 * Adds a scene ID and channel number, empty by default, to the general request fields, copying
 * identity from another general bean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameAgainReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    @Expose
    public String channelNo = "";

    /**
     * Field initializers run before this body, so the copy only touches user ID, source and token;
     * a null argument simply skips it.
     */
    public GameAgainReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

}
