/*
 * Carries one QuerySignInBean under the data key, on top of BaseResBean's fields.
 */
package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.QuerySignInBean;

import com.google.gson.annotations.Expose;

public class QuerySignResBean extends BaseResBean {
    /**
     * Null when the reply has no data object.
     */
    @Expose public QuerySignInBean data;

    public QuerySignInBean getData() {
        return data;
    }

    public void setData(QuerySignInBean data) {
        this.data = data;
    }
}
