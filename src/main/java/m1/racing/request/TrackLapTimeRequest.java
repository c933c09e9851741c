/*
 * Builds a lap-time ranking request for one game mode, scene and game, and posts it on each loop
 * tick. The body comes from a RankingListReqBean built once at construction, so the mode, scene
 * and game sent never change for this instance. Each reply goes to the inherited onHttpResult, and
 * the listener given to the constructor decides when to continue or stop.
 */
package m1.racing.request;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.RankingListReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class TrackLapTimeRequest extends BaseLoopRequest {
    public HttpRequest client;
    public String body;
    public GeneralReqBean header;
    /**
     * These three fields are copied into the bean below; changing them after construction does not
     * change the body.
     */
    public int gameMode;
    public String sceneId;
    public String gameId;

    public TrackLapTimeRequest(HttpResultListener listener, int gameMode,String sceneId,String gameId) {
        super(listener);
        this.gameMode = gameMode;
        this.sceneId = sceneId;
        this.gameId = gameId;
        // A null header from UserDao makes every callRequest stop the loop without posting.
        header = UserDao.getGeneralRequest();
        RankingListReqBean bean = new RankingListReqBean(header);
        bean.setGameMode(gameMode);
        bean.setSceneId(sceneId);
        bean.setGameId(gameId);
        body = JsonUtils.toJson(bean);
        client = HttpRequestFactory.create(2);
    }

    @Override
    public void callRequest() {
        if (header == null) {
            stopLoopCall();
        } else {
            // The loop is paused before the blocking post, and the listener must later call
            // nextRequestCall or stopLoopCall for this result.
            setPauseLoop(true);
            final RequestResult result = client
                    .postSync(ApiEndpoints.getBaseUrl()+ "/m1/m1getTrackLapTime",body);
            onHttpResult(result);
        }
    }
}
