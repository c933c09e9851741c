/*
 * Posts the tank-message request bean to /m3/m3TankMsg for TankMsgTask's polling loop, which runs
 * at interval 2000. Unlike the other requests here, no body is built in the constructor;
 * callRequest serializes it before each post.
 */
package app.game.m3;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GameM3GetTankMsgReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.JsonUtils;

public class TankMsgRequest extends BaseLoopRequest {

    public GameM3GetTankMsgReqBean requestBean;
    public String jsonBody;
    public HttpRequest client;

    public TankMsgRequest(HttpResultListener listener, GameM3GetTankMsgReqBean requestBean) {
        super(listener);
        this.requestBean = requestBean;
        // jsonBody stays null until the first callRequest.
        this.client = HttpRequestFactory.create(2);
    }

    @Override
    public void callRequest() {
        setPauseLoop(true);
        // the body is serialized on every call so that changes to the request bean are sent
        jsonBody = JsonUtils.toJson(this.requestBean);
        RequestResult result = client.postSync(app.text.builder.outline.StringBuilders.toUrl(new StringBuilder(), "/m3/m3TankMsg"), jsonBody);
        onHttpResult(result);
    }
}
