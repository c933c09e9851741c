/*
 * Serializes the on-track-users bean once, at construction. Each callRequest then posts that fixed
 * body synchronously to the on-track-users endpoint and hands the reply to the inherited
 * onHttpResult.
 */
package m1.racing.request;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GameM1GetOnTrackUsersReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class OnTrackUsersRequest extends BaseLoopRequest {
    public HttpRequest client;
    public String body;
    public GameM1GetOnTrackUsersReqBean reqBean;

    public OnTrackUsersRequest(HttpResultListener listener,GameM1GetOnTrackUsersReqBean requestBean) {
        super(listener);
        reqBean = requestBean;
        body = JsonUtils.toJson(reqBean);
        client = HttpRequestFactory.create(2);
    }

    @Override
    public void callRequest() {
            // The loop is paused before the blocking post, and the poller's handleResponse then
            // resumes it with nextRequestCall or ends it with stopLoopCall.
            setPauseLoop(true);
            final RequestResult result = client
                    .postSync(ApiEndpoints.getBaseUrl()+"/m1/m1getOnTrackUsers",body);
            onHttpResult(result);
    }
}
