/*
 * Carries one UserInfoBean under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.UserInfoBean;

import com.google.gson.annotations.Expose;

public class UserInfoResBean extends BaseResBean {
    /**
     * Null when the reply has no data object.
     */
    @Expose public UserInfoBean data;

    public UserInfoBean getData() {
        return data;
    }

    public void setData(UserInfoBean data) {
        this.data = data;
    }
}
