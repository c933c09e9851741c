/*
 * Builds the section round-data POST body for one scene and game once, at construction. On each
 * loop tick it sends that body synchronously and passes the reply to the inherited onHttpResult,
 * unless no user header was available.
 */
package m1.racing.request;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.RoundListReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class RoundListRequest extends BaseLoopRequest {
    public HttpRequest client;
    public String body;
    public GeneralReqBean header;
    public String sceneId = "";
    public String gameId = "";

    public RoundListRequest(HttpResultListener listener,String sceneId,String gameId) {
        super(listener);
        this.sceneId = sceneId;
        this.gameId = gameId;
        // If UserDao returns null here, each callRequest stops the loop instead of posting, and
        // the listener is never called.
        header = UserDao.getGeneralRequest();
        RoundListReqBean bean = new RoundListReqBean(header);
        bean.setGameId(gameId);
        bean.setSceneId(sceneId);
        body = JsonUtils.toJson(bean);
        client = HttpRequestFactory.create(2);
    }

    @Override
    public void callRequest() {
        if (header == null) {
            stopLoopCall();
        } else {
            // The loop is paused before the blocking post, and the listener's handler decides
            // afterwards whether to continue or stop.
            setPauseLoop(true);
            final RequestResult result = client
                    .postSync(ApiEndpoints.getBaseUrl()+"/m1/m1getSectionRoundData",body);
            onHttpResult(result);
        }
    }
}
