/*
 * Loop request that posts a scene ID to /gameScene/quitScene and retries until the server accepts
 * or ten posts have been made. The body is built once from the stored general request and the
 * scene ID; without one, the first callRequest stops the loop. Each round pauses the loop, posts
 * synchronously and derives an error code. An accepted code stops the loop; otherwise the loop is
 * resumed for another try.
 */
package app.scene;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.SceneInfoReqBean;
import com.garvirex.epgamer.bean.response.BaseResBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class QuitSceneRequest extends BaseLoopRequest {

    private HttpRequest http;
    private GeneralReqBean reqBean;

    private String sceneId = "";
    private String requestBody;

    /**
     * Counts posts, not failures: it rises before the reply is checked.
     */
    private int retryCount = 0;
    public QuitSceneRequest(HttpResultListener listener, String sceneId) {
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

            String path = "/gameScene/quitScene";
            RequestResult result = http.postSync(ApiEndpoints.getBaseUrl() + path, requestBody);

            int errorCode;
            retryCount++;
            if (AppUtils.isRequestOk(result)) {
                BaseResBean bean = JsonUtils.fromJson(result.resultStr, BaseResBean.class);
                if (bean != null) {
                    errorCode = AppUtils.parseStatus(bean.getStatus());

                } else {
                    errorCode = -9998;
                }

            } else {
                errorCode = -9999;
            }

            // Accepted means AppUtils.isLoginValid passes the code and errorText gives no text for
            // it.
            if (AppUtils.isLoginValid(errorCode)) {
                //接口成功处理
                String serverError = AppUtils.errorText(errorCode, "");
                if (TextUtils.isEmpty(serverError)) {
                    // 停止
                    stopLoopCall();
                }
            }

            // Example: after the tenth post, retryCount is 10 and the loop stops whatever the
            // reply was; before that, the loop is resumed with setPauseLoop(false).
            if (retryCount >= 10) {
                //停止
                stopLoopCall();
            } else {
                setPauseLoop(false);
            }
        }
    }
}
