/*
 * Holds the current speed choice: its index, its display name and its scale factor. Before any
 * setter call it describes index 0 with an empty name and scale 0.2.
 */
package com.garvirex.epgamer.bean;

public class SelectSpeedInfoBean {

    public int selectPosition = 0;//当前选择的是第几个速度
    public String posiName = "";//当前选择第几个速度的 名称描述
    public float speedScale = 0.2f;//当前选择第几个速度的 等级

    public String getPosiName() {
        return posiName;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public float getSpeedScale() {
        return speedScale;
    }

    public void setPosiName(String posiName) {
        this.posiName = posiName;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }
}
