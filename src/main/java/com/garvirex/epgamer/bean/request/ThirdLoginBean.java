/*
 * Base for third-party logins; it exposes only a source tag, which defaults to userapp, and a ueid
 * read from ConfigDao at construction.
 */
package com.garvirex.epgamer.bean.request;

import app.localdb.dao.ConfigDao;
import com.google.gson.annotations.Expose;

public class ThirdLoginBean {

    @Expose
    public String from;

    @Expose
    public String ueid;

    public ThirdLoginBean() {
        from = "userapp";
        ueid = ConfigDao.getUeId();
    }

}
