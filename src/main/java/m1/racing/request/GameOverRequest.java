/*
 * Serializes the given game-over bean once, at construction. Each callRequest then posts that
 * fixed body synchronously to the game-over endpoint and passes the reply to the inherited
 * onHttpResult.
 */
package m1.racing.request;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GameM1GameOverReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class GameOverRequest extends BaseLoopRequest {
    public HttpRequest client;
    public String body;
    public GameM1GameOverReqBean reqBean;

    public GameOverRequest(HttpResultListener listener,GameM1GameOverReqBean requestBean) {
        super(listener);
        reqBean = requestBean;
        body = JsonUtils.toJson(reqBean);
        client = HttpRequestFactory.create(2);
    }

    @Override
    public void callRequest() {
            // There is no header check here, so callRequest always posts; the loop is paused
            // first, and the poller's handler then stops it.
            setPauseLoop(true);
            final RequestResult result = client
                    .postSync(ApiEndpoints.getBaseUrl()+"/m1/m1gameOver",body);
            onHttpResult(result);
    }
}
