/*
 * Posts the on-track-users request bean as JSON to /m3/m3getOnTrackUsers for OnTrackUsersTask.
 * That task polls at interval 2000 and, on accepted codes, resumes the loop with nextRequestCall
 * after each result.
 */
package app.game.m3;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GameM3GetOnTrackUsersReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.JsonUtils;

public class OnTrackUsersRequest extends BaseLoopRequest {

    public GameM3GetOnTrackUsersReqBean requestBean;
    public String jsonBody;
    public HttpRequest client;

    public OnTrackUsersRequest(HttpResultListener listener, GameM3GetOnTrackUsersReqBean requestBean) {
        super(listener);
        this.requestBean = requestBean;
        // Serialized once, so every poll sends the same body even if requestBean changes later.
        this.jsonBody = JsonUtils.toJson(this.requestBean);
        this.client = HttpRequestFactory.create(2);
    }

    @Override
    public void callRequest() {
        setPauseLoop(true);
        RequestResult result = client.postSync(app.text.builder.outline.StringBuilders.toUrl(new StringBuilder(), "/m3/m3getOnTrackUsers"), jsonBody);
        onHttpResult(result);
    }
}
