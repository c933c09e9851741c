/*
 * Loop request that posts a scene ID and channel number to /gameScene/againGame. The constructor
 * builds the JSON body once from the stored general request, so every round resends the same body.
 * Each call pauses the loop, blocks on a synchronous post and hands the result to onHttpResult.
 */
package app.scene;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GameAgainReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

/**
 * 再来一局请求
 */
public class AgainGameRequest extends BaseLoopRequest {

    private HttpRequest http;
    private GeneralReqBean reqBean;

    private String sceneId;
    private String channelNo;
    private String requestBody;

    public AgainGameRequest(HttpResultListener listener, String sceneId, String channelNo) {
        super(listener);

        this.sceneId = sceneId;
        this.channelNo = channelNo;
        this.reqBean = UserDao.getGeneralRequest();
        if (reqBean != null) {
            GameAgainReqBean param = new GameAgainReqBean(reqBean);
            param.setSceneId(this.sceneId);
            param.setChannelNo(this.channelNo);

            requestBody = JsonUtils.toJson(param);
            http = HttpRequestFactory.create(2);
        }
    }

    @Override
    public void callRequest() {
        // reqBean is null exactly when the constructor built no body or HTTP client, so the loop
        // is stopped instead of posting.
        if (reqBean == null) {
            stopLoopCall();

        } else {
            setPauseLoop(true);

            String path = "/gameScene/againGame";
            RequestResult result = http.postSync(ApiEndpoints.getBaseUrl() + path, requestBody);
            onHttpResult(result);
        }
    }
}
