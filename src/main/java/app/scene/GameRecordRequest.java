/*
 * Loop request that fetches the record detail for one scene and game from
 * /gameScene/getGameRecordDetail. The constructor serializes the stored general request with both
 * IDs once, so each round resends the same body. With no stored general request, the first
 * callRequest stops the loop. Otherwise each call pauses the loop, posts synchronously and
 * forwards the unparsed result to onHttpResult.
 */
package app.scene;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GameResultReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

/**
 * 查询游戏战报请求
 */
public class GameRecordRequest extends BaseLoopRequest {

    private HttpRequest http;
    private GeneralReqBean reqBean;

    private String sceneId = "";
    private String gameId = "";
    private String requestBody;

    public GameRecordRequest(HttpResultListener listener, String sceneId, String gameId) {
        super(listener);

        this.sceneId = sceneId;
        this.gameId = gameId;
        this.reqBean = UserDao.getGeneralRequest();
        // A null general request leaves http and requestBody null, which callRequest guards
        // against by checking reqBean.
        if (reqBean != null) {
            GameResultReqBean param = new GameResultReqBean(reqBean);
            param.setSceneId(this.sceneId);
            param.setGameId(this.gameId);

            requestBody = JsonUtils.toJson(param);
            http = HttpRequestFactory.create(2);
        }
    }

    @Override
    public void callRequest() {
        if (reqBean == null) {
            stopLoopCall();

        } else {
            setPauseLoop(true);

            String path = "/gameScene/getGameRecordDetail";
            RequestResult result = http.postSync(ApiEndpoints.getBaseUrl() + path, requestBody);
            onHttpResult(result);
        }
    }
}
