package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.GameSceneBean;

import d.e.b.d0.a;

import java.util.ArrayList;

public class SceneListResBean extends BaseResBean {
    @a public ArrayList<GameSceneBean> data;

    public ArrayList<GameSceneBean> getData() {
        return data;
    }

    public void setData(ArrayList<GameSceneBean> data) {
        this.data = data;
    }
}
