/*
 * Runs the game-again poll for a TankGameScreen. execute wraps the request bean in a
 * GameAgainRequest whose listener is a GameAgainCallback, then starts a LoopScheduler with
 * interval 1000. Each result goes through the callback into handleResponse, which turns it into a
 * status code. From that code it either schedules the next call, or stops the loop and notifies
 * the screen. The loopRequest field is shared between execute and handleResponse, so execute must
 * run before any result arrives.
 */
package app.game.m3;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.GameM3GetGameAgainReqBean;
import com.garvirex.epgamer.bean.response.GameM3GameAgainResBean;

import app.http.HttpResultListener;
import app.http.RequestResult;
import ui.notify.UiHandler;
import app.control.tank.TankGameScreen;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.LoopScheduler;

/**
 * Requests another game. Polling stops only on success or on a code rejected by AppUtils.isLoginValid.
 */
public class GameAgainTask {

    public GameM3GetGameAgainReqBean requestBean;
    public TankGameScreen listener;
    public GameAgainRequest loopRequest;

    public GameAgainTask(GameM3GetGameAgainReqBean requestBean, TankGameScreen listener) {
        this.requestBean = requestBean;
        this.listener = listener;
    }

    public void execute() {
        // Assigned before the loop starts so that handleResponse can reach it.
        loopRequest = new GameAgainRequest(new GameAgainCallback(ApiEndpoints.ApiMethod.M3AgainGame), requestBean);
        LoopScheduler loop = new LoopScheduler(1000);
        loop.addRequest(loopRequest);
        loop.startLoop();
    }

    public class GameAgainCallback implements HttpResultListener {

        // the API method is not used by this callback
        public GameAgainCallback(ApiEndpoints.ApiMethod apiCode) {
        }

        @Override
        public void onHttpResult(RequestResult result) {
            handleResponse(result);
        }
    }

    public final void handleResponse(RequestResult result) {
        GameM3GameAgainResBean dataBean = null;
        // code stays -9999 when AppUtils.isRequestOk(result) fails and becomes -9998 when the body does not parse.
        int code = -9999;

        if (AppUtils.isRequestOk(result)) {
            dataBean = JsonUtils.fromJson(result.resultStr, GameM3GameAgainResBean.class);
            if (dataBean != null) {
                code = AppUtils.parseStatus(dataBean.getStatus());
            } else {
                code = -9998;
            }
        }
        // Worked case: a reply whose parsed status passes isLoginValid and has empty error text
        // stops polling and sends Notify_Msg_4 with the bean. A non-empty text keeps polling and
        // sends Notify_Msg_4 with null, so the screen sees each rejected attempt.
        if (AppUtils.isLoginValid(code)){
            String msg = AppUtils.errorText(code, "");
            if(TextUtils.isEmpty(msg)){
                loopRequest.stopLoopCall();
                if (listener != null)
                    listener.uiHandler.sendMessage(listener.uiHandler.obtainMessage(UiHandler.NotifyType.Notify_Msg_4.ordinal(), dataBean));
                return;
            }
            loopRequest.nextRequestCall();
            if (listener != null)
                listener.uiHandler.sendMessage(listener.uiHandler.obtainMessage(UiHandler.NotifyType.Notify_Msg_4.ordinal(), null));
        } else {
            // A code rejected by AppUtils.isLoginValid ends polling and shows error -8996.
            loopRequest.stopLoopCall();
            if (listener != null)
                listener.controlUi.postExit(-8996);
        }
    }
}
