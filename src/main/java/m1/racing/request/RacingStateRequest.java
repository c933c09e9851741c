/*
 * Serializes the racing-state bean once, at construction. Each callRequest then posts that fixed
 * body synchronously to the racing-state endpoint and passes the reply to the inherited
 * onHttpResult.
 */
package m1.racing.request;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GameM1GetRacingStateRsqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class RacingStateRequest extends BaseLoopRequest {
    public HttpRequest client;
    public String body;
    public GameM1GetRacingStateRsqBean reqBean;

    public RacingStateRequest(HttpResultListener listener,GameM1GetRacingStateRsqBean requestBean) {
        super(listener);
        reqBean = requestBean;
        body = JsonUtils.toJson(reqBean);
        client = HttpRequestFactory.create(2);
    }

    @Override
    public void callRequest() {
            // The loop is paused before the blocking post, and the poller's handleResponse then
            // calls nextRequestCall or stopLoopCall.
            setPauseLoop(true);
            final RequestResult result = client
                    .postSync(ApiEndpoints.getBaseUrl()+"/m1/m1getRacingState",body);
            onHttpResult(result);
    }
}
