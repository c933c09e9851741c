/*
 * Repeatedly fetches the current round data for one scene and game, and forwards each accepted
 * reply to the racing controller's handler as Notify_Msg. start builds a CurrRoundRequest that
 * reports to a CurrRoundCallback, registers it with a LoopScheduler and starts the loop. Each
 * reply reaches handleResponse, which reduces it to a status code and then either asks for the
 * next call or stops the loop and requests exit code -8996. handleResponse relies on loopRequest,
 * so start must run before any reply arrives.
 */
package m1.racing.request;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.response.CurrRoundDataResBean;

import app.http.HttpResultListener;
import app.http.RequestResult;
import ui.notify.UiHandler;
import app.race.control.RacingGameController;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.LoopScheduler;

/**
 * 最新的轮次数据 回调之后会通过Handler消息通知最新的数据出来
 */

public class CurrRoundPoller {
    /**
     * May be null; with a null view, replies are still parsed and polling continues, but nothing
     * is sent to the UI and no exit is posted.
     */
    public RacingGameController view;
    public String sceneId = "";
    public String gameId = "";

    public CurrRoundPoller(RacingGameController view,String sceneId,String gameId) {
        this.view = view;
        this.sceneId = sceneId;
        this.gameId = gameId;
    }

    public CurrRoundRequest loopRequest;

    public void start() {
        // The request body is serialized once in the CurrRoundRequest constructor, so changing
        // sceneId or gameId here afterwards does not change what is sent.
        loopRequest = new CurrRoundRequest(new CurrRoundCallback(ApiEndpoints.ApiMethod.M1getCurrRoundData),sceneId,gameId);
        // The scheduler is kept only in a local variable, so the loop is controlled afterwards
        // through loopRequest alone.
        LoopScheduler sched = new LoopScheduler(200);
        sched.addRequest(loopRequest);
        sched.startLoop();
    }

   /**
     * 只处理M1getCurrRoundData的结果
     */
    public class CurrRoundCallback implements HttpResultListener {
        public ApiEndpoints.ApiMethod apiMethod;

        public CurrRoundCallback(ApiEndpoints.ApiMethod api) {
            apiMethod = api;
        }

        @Override
        public void onHttpResult(RequestResult result) {
            // Any other ApiMethod drops the result without calling nextRequestCall or
            // stopLoopCall; start always passes M1getCurrRoundData.
            switch (apiMethod) {
                case M1getCurrRoundData:
                    break;
                default:
                    return;
            }
            handleResponse(result);
        }
    }

    public final void handleResponse(RequestResult result) {
        CurrRoundDataResBean resBean = null;
        int status;

        // -9999 marks a result rejected by AppUtils.isRequestOk, and -9998 a body that parsed to null.
        if (AppUtils.isRequestOk(result)) {
            resBean = JsonUtils.fromJson(result.resultStr, CurrRoundDataResBean.class);
            if (resBean != null) {
                status = AppUtils.parseStatus(resBean.getStatus());
            } else {
                status = -9998;
            }
        } else {
            status = -9999;
        }

        // Only a status failing AppUtils.isLoginValid stops polling. A non-empty AppUtils.errorText text still polls again but
        // sends nothing to the UI.
        if (AppUtils.isLoginValid(status)) {
            String err = AppUtils.errorText(status, "");
            if (TextUtils.isEmpty(err)) {
                loopRequest.nextRequestCall();
                if (view != null) {
                    //请求成功之后 通过Handler发送结果
                    view.gameListener.sendMessage(view.gameListener.obtainMessage(UiHandler.NotifyType.Notify_Msg.ordinal(), resBean));
                }
            } else {
                loopRequest.nextRequestCall();
            }
        } else {
            loopRequest.stopLoopCall();

            //请求失败时通知错误
            if (view != null) {
                view.controlUi.postExit(-8996);
            }
        }
    }
}
