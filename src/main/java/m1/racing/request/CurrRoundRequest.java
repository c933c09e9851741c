/*
 * Builds the current-round POST body for one scene and game once, at construction. On each loop
 * tick it sends that body synchronously and passes the reply to the inherited onHttpResult.
 */
package m1.racing.request;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.CurRoundDataReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class CurrRoundRequest extends BaseLoopRequest {
    public HttpRequest client;
    public String body;
    public GeneralReqBean header;
    public String sceneId = "";
    public String gameId = "";

    public CurrRoundRequest(HttpResultListener listener,String sceneId,String gameId) {
        super(listener);
        this.sceneId = sceneId;
        this.gameId = gameId;
        // If UserDao returns null here, every callRequest stops the loop instead of posting.
        header = UserDao.getGeneralRequest();
        CurRoundDataReqBean reqBean = new CurRoundDataReqBean(header);
        reqBean.setSceneId(sceneId);
        reqBean.setGameId(gameId);
        body = JsonUtils.toJson(reqBean);
        client = HttpRequestFactory.create(2);
    }

    @Override
    public void callRequest() {
        if (header == null) {
            stopLoopCall();
        } else {
            // The loop is paused before the blocking post, and the poller's handleResponse then
            // calls nextRequestCall or stopLoopCall for this result.
            setPauseLoop(true);
            final RequestResult result = client.postSync(ApiEndpoints.getBaseUrl() + "/m1/m1getCurrRoundData", body);
            onHttpResult(result);
        }
    }
}
