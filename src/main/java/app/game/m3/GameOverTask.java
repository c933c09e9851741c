/*
 * Reports game over to the server and tells the TankGameScreen the outcome. execute wraps the bean
 * in a GameOverRequest with a GameOverCallback and starts a LoopScheduler with interval 1000. The
 * callback forwards each result to handleResponse, which relies on loopRequest being set by
 * execute. Every path of handleResponse calls stopLoopCall and none calls nextRequestCall, so the
 * loop is never asked to repeat.
 */
package app.game.m3;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.GameM3GetGameOverReqBean;
import com.garvirex.epgamer.bean.response.GameM3GameOverResBean;

import app.http.HttpResultListener;
import app.http.RequestResult;
import ui.notify.UiHandler;
import app.control.tank.TankGameScreen;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.LoopScheduler;

public class GameOverTask {

    public GameM3GetGameOverReqBean requestBean;
    public TankGameScreen listener;
    public GameOverRequest loopRequest;

    public GameOverTask(GameM3GetGameOverReqBean requestBean, TankGameScreen listener) {
        this.requestBean = requestBean;
        this.listener = listener;
    }

    public void execute() {
        loopRequest = new GameOverRequest(new GameOverCallback(ApiEndpoints.ApiMethod.M3gameOver), requestBean);
        LoopScheduler loop = new LoopScheduler(1000);
        loop.addRequest(loopRequest);
        loop.startLoop();
    }

    public class GameOverCallback implements HttpResultListener {

        // the API method is not used by this callback
        public GameOverCallback(ApiEndpoints.ApiMethod apiCode) {
        }

        @Override
        public void onHttpResult(RequestResult result) {
            handleResponse(result);
        }
    }

    public final void handleResponse(RequestResult result) {
        GameM3GameOverResBean dataBean = null;
        // code stays -9999 when AppUtils.isRequestOk(result) fails and becomes -9998 when the body does not parse.
        int code = -9999;

        if (AppUtils.isRequestOk(result)) {
            dataBean = JsonUtils.fromJson(result.resultStr, GameM3GameOverResBean.class);
            if (dataBean != null) {
                code = AppUtils.parseStatus(dataBean.getStatus());
            } else {
                code = -9998;
            }
        }
        // For example, a failed request leaves code at -9999, and isLoginValid(-9999) alone then
        // picks between the notify branches and the exit branch.
        if (AppUtils.isLoginValid(code)){
            String msg = AppUtils.errorText(code, "");
            // With empty error text the screen gets Notify_Msg_5 carrying the parsed bean.
            // Otherwise it gets Notify_Msg_5 with null, so the screen must handle a null payload.
            if(TextUtils.isEmpty(msg)){
                loopRequest.stopLoopCall();
                if (listener != null)
                    listener.uiHandler.sendMessage(listener.uiHandler.obtainMessage(UiHandler.NotifyType.Notify_Msg_5.ordinal(), dataBean));
                return;
            }

            // Unlike the polling tasks, a non-empty error text stops the loop rather than
            // retrying.
            loopRequest.stopLoopCall();
            if (listener != null)
                listener.uiHandler.sendMessage(listener.uiHandler.obtainMessage(UiHandler.NotifyType.Notify_Msg_5.ordinal(), null));
        } else {
            // A code rejected by AppUtils.isLoginValid shows error -8996 instead of notifying.
            loopRequest.stopLoopCall();
            if (listener != null)
                listener.controlUi.postExit(-8996);
        }
    }
}
