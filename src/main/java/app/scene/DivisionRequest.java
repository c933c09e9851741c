/*
 * Polls /gameScene/getUserGameDivision with the stored general request and keeps
 * GameDivisionHolder's division ID current. Each callRequest pauses the loop, posts synchronously
 * and turns the reply into an error code. It stores the division when the code passes
 * AppUtils.isLoginValid and yields no error text, then asks for the next round. The paused flag
 * lets a caller hold polling: while it is set, nextRequestCall does nothing, and clearing it
 * through setPaused schedules a round at once.
 */
package app.scene;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.BaseLoopRequest;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.UserLevelSpeedResBean;

import app.http.HttpRequest;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.GameDivisionHolder;
import app.util.JsonUtils;

public class DivisionRequest extends BaseLoopRequest {

    private HttpRequest http;
    private GeneralReqBean reqBean;

    private String requestBody;
    /**
     * Separate from the base class's pause state: it gates nextRequestCall, and both it and
     * setPaused are synchronized on this object.
     */
    private boolean paused = false;

    public DivisionRequest(HttpResultListener listener) {
        super(listener);

        this.reqBean = UserDao.getGeneralRequest();
        if (this.reqBean != null) {
            requestBody = JsonUtils.toJson(this.reqBean);
            http = HttpRequestFactory.create(2);
        }
    }

    @Override
    public void callRequest() {
        if (reqBean == null) {
            stopLoopCall();

        } else {
            setPauseLoop(true);

            String path = "/gameScene/getUserGameDivision";
            RequestResult result = http.postSync(ApiEndpoints.getBaseUrl() + path, requestBody);

            // -9999 for a failed request, -9998 for an unparsable body, otherwise the status
            // parsed from the reply.
            int errorCode;
            UserLevelSpeedResBean bean = null;
            if (AppUtils.isRequestOk(result)) {
                bean = JsonUtils.fromJson(result.resultStr, UserLevelSpeedResBean.class);
                if (bean != null) {
                    errorCode = AppUtils.parseStatus(bean.getStatus());
                } else {
                    errorCode = -9998;
                }

            } else {
                errorCode = -9999;
            }

            if (AppUtils.isLoginValid(errorCode)) {
                //接口成功处理
                String serverError = AppUtils.errorText(errorCode, "");
                // Only a positive division ID is stored; 0 or below leaves the stored division unchanged.
                if (TextUtils.isEmpty(serverError) && bean.getDivisionId() > 0) {
                    //设置游戏段位
                    GameDivisionHolder.setDivisionId(bean.getDivisionId());
                }
            }

            // Runs after failures too, so polling continues unless paused.
            nextRequestCall();
        }
    }

    @Override
    public synchronized void nextRequestCall() {
        if (paused) return;

        super.nextRequestCall();
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            nextRequestCall();
        } else {
            setPauseLoop(true);
        }
    }
}
