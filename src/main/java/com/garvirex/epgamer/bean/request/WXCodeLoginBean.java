/*
 * Copies wxCode and the source tag from a LoginBean into a code login request; a null bean leaves
 * code empty and from as userapp.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

/** 微信登录使用code */
public class WXCodeLoginBean extends ThirdLoginBean {

    @Expose
    public String code;

    public WXCodeLoginBean(LoginBean bean) {
        code = "";
        if (bean == null) {
            return;
        }
        code = bean.getWxCode();
        from = bean.getFrom();
    }

}
