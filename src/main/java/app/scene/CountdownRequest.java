/*
 * Loop request that asks /gameScene/getGameCountdown about one scene. The constructor serializes
 * the body once, as the stored general request plus the scene ID. Without a stored general
 * request, the first callRequest stops the loop. Otherwise each call pauses the loop, blocks on a
 * synchronous post and passes the unparsed result to onHttpResult.
 */
package app.scene;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.SceneInfoReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

/**
 * 查询游戏倒计时请求
 */
public class CountdownRequest extends BaseLoopRequest {

    private HttpRequest http;
    private GeneralReqBean reqBean;

    private String sceneId = "";
    private String requestBody;

    public CountdownRequest(HttpResultListener listener, String sceneId) {
        super(listener);

        this.sceneId = sceneId;
        this.reqBean = UserDao.getGeneralRequest();
        if (reqBean != null) {
            SceneInfoReqBean param = new SceneInfoReqBean(reqBean);
            param.setSceneId(this.sceneId);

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

            String path = "/gameScene/getGameCountdown";
            RequestResult result = http.postSync(ApiEndpoints.getBaseUrl() + path, requestBody);
            onHttpResult(result);
        }
    }
}
