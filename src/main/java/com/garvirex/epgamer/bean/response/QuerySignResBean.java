package com.garvirex.epgamer.bean.response;

import com.garvirex.epgamer.bean.QuerySignInBean;

import d.e.b.d0.a;

public class QuerySignResBean extends BaseResBean {
    @a public QuerySignInBean data;

    public QuerySignInBean getData() {
        return data;
    }

    public void setData(QuerySignInBean data) {
        this.data = data;
    }
}
