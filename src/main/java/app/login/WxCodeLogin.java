/*
 * Sends a code-based login: the LoginBean is converted to a WXCodeLoginBean, serialized to JSON
 * and posted asynchronously to /user/wxlogin. LoginManager records this class as the Wx login
 * type.
 */
package app.login;

import com.garvirex.epgamer.bean.request.LoginBean;
import com.garvirex.epgamer.bean.request.WXCodeLoginBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class WxCodeLogin implements LoginMethod {

    @Override
    public void login(LoginBean param, HttpResultListener listener) {
        WXCodeLoginBean realParam = new WXCodeLoginBean(param);
        String body = JsonUtils.toJson(realParam);

        HttpRequest request = HttpRequestFactory.create(2);
        request.postAsync(ApiEndpoints.getBaseUrl() + "/user/wxlogin", body, listener);
    }
}
