/*
 * Posts the game-id request bean as JSON to /m3/m3getGameId for GameIdTask's polling loop. It
 * pauses the loop before the post and passes the result to the inherited onHttpResult.
 */
package app.game.m3;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GameM3GetGameReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.JsonUtils;

public class GameIdRequest extends BaseLoopRequest {

    public GameM3GetGameReqBean requestBean;
    public String jsonBody;
    public HttpRequest client;

    public GameIdRequest(HttpResultListener listener, GameM3GetGameReqBean requestBean) {
        super(listener);
        this.requestBean = requestBean;
        // Serialized only once, so the same body is sent on every poll.
        this.jsonBody = JsonUtils.toJson(this.requestBean);
        this.client = HttpRequestFactory.create(2);
    }

    @Override
    public void callRequest() {
        setPauseLoop(true);
        RequestResult result = client.postSync(app.text.builder.outline.StringBuilders.toUrl(new StringBuilder(), "/m3/m3getGameId"), jsonBody);
        onHttpResult(result);
    }
}
