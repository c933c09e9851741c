package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.SceneInfoDataBean;

import d.e.b.d0.a;

public class SceneInfoResBean extends BaseResBean {
    @a public SceneInfoDataBean data;

    public SceneInfoDataBean getData() {
        return data;
    }

    public void setData(SceneInfoDataBean data) {
        this.data = data;
    }
}
