/*
 * Adds a scene ID plus two integers, bulletType and bullet, to the general request fields, seeded
 * from another general bean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

public class GameM3PurchaseBulletReqBean extends GeneralReqBean {

    @Expose
    public String sceneId = "";

    /**
     * Both integers start at 0 and, being primitives, are serialized even if never set, so an
     * unset request sends 0 for each.
     */
    @Expose
    public int bulletType = 0;

    @Expose
    public int bullet = 0;

    public GameM3PurchaseBulletReqBean(GeneralReqBean generalBean) {
        if (generalBean != null) {
            setUserID(generalBean.getUserID());
            setFrom(generalBean.getFrom());
            setToken(generalBean.getToken());
        }
    }

    public int getBullet() {
        return bullet;
    }

    public int getBulletType() {
        return bulletType;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setBullet(int bullet) {
        this.bullet = bullet;
    }

    public void setBulletType(int bulletType) {
        this.bulletType = bulletType;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

}
