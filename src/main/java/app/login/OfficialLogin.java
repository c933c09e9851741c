/*
 * Serializes the LoginBean unchanged to JSON and posts it asynchronously to /user/login under the
 * current base URL, handing the reply to the given listener.
 */
package app.login;

import com.garvirex.epgamer.bean.request.LoginBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class OfficialLogin implements LoginMethod {

    @Override
    public void login(LoginBean param, HttpResultListener listener) {
        String body = JsonUtils.toJson(param);

        HttpRequest request = HttpRequestFactory.create(2);
        request.postAsync(ApiEndpoints.getBaseUrl() + "/user/login", body, listener);
    }
}
