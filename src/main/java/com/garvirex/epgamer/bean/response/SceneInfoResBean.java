/*
 * Carries one SceneInfoDataBean under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.SceneInfoDataBean;

import com.google.gson.annotations.Expose;

public class SceneInfoResBean extends BaseResBean {
    /**
     * Null when the reply has no data object.
     */
    @Expose public SceneInfoDataBean data;

    public SceneInfoDataBean getData() {
        return data;
    }

    public void setData(SceneInfoDataBean data) {
        this.data = data;
    }
}
