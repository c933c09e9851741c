/*
 * Copies wxOpenID, the source tag and lastToken from a LoginBean into the fields openid, from and
 * lasttoken; a null bean returns with openid and lasttoken empty and from as userapp.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

/** 微信登录使用openid */
public class WXOpenIDLoginBean extends ThirdLoginBean {

    @Expose
    public String openid;

    @Expose
    public String lasttoken;

    public WXOpenIDLoginBean(LoginBean bean) {
        openid = "";
        lasttoken = "";
        if (bean == null) {
            return;
        }
        openid = bean.getWxOpenID();
        from = bean.getFrom();
        lasttoken = bean.getLastToken();
    }
}
