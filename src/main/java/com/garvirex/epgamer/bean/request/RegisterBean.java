/*
 * Registration request: adds nickName, starting empty, to the fields inherited from LoginBean.
 */
package com.garvirex.epgamer.bean.request;

import com.google.gson.annotations.Expose;

/** 注册: userID, userPassword and nickName. */
public class RegisterBean extends LoginBean {

    @Expose
    public String nickName = "";

    public RegisterBean() {
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}
