/*
 * Sends an open-ID login: the LoginBean is converted to a WXOpenIDLoginBean, serialized to JSON
 * and posted asynchronously to /user/wxlogin2. LoginManager records it under the same Wx login
 * type as WxCodeLogin.
 */
package app.login;

import com.garvirex.epgamer.bean.request.LoginBean;
import com.garvirex.epgamer.bean.request.WXOpenIDLoginBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class WxOpenIdLogin implements LoginMethod {

    @Override
    public void login(LoginBean param, HttpResultListener listener) {
        WXOpenIDLoginBean realParam = new WXOpenIDLoginBean(param);
        String body = JsonUtils.toJson(realParam);

        HttpRequest request = HttpRequestFactory.create(2);
        request.postAsync(ApiEndpoints.getBaseUrl() + "/user/wxlogin2", body, listener);
    }
}
