/*
 * Polls /m3/m3getGameId through a GameIdRequest until the server returns a game id, then hands the
 * whole response to the TankGameScreen as Notify_Msg. execute builds the request with a
 * GameIdCallback and starts a LoopScheduler with interval 1000. Every result reaches
 * handleResponse, which needs loopRequest to be set by execute already. Accepted replies that lack
 * a game id only schedule another call and send no message to the screen.
 */
package app.game.m3;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.GameM3GameIdBean;
import com.garvirex.epgamer.bean.request.GameM3GetGameReqBean;
import com.garvirex.epgamer.bean.response.GameM3GameIdResBean;

import app.http.HttpResultListener;
import app.http.RequestResult;
import ui.notify.UiHandler;
import app.control.tank.TankGameScreen;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.LoopScheduler;

public class GameIdTask {

    public GameM3GetGameReqBean requestBean;
    public TankGameScreen listener;
    public GameIdRequest loopRequest;

    public GameIdTask(GameM3GetGameReqBean requestBean, TankGameScreen listener) {
        this.requestBean = requestBean;
        this.listener = listener;
    }

    public void execute() {
        loopRequest = new GameIdRequest(new GameIdCallback(ApiEndpoints.ApiMethod.M3getGameId), requestBean);
        LoopScheduler loop = new LoopScheduler(1000);
        loop.addRequest(loopRequest);
        loop.startLoop();
    }

    public class GameIdCallback implements HttpResultListener {

        // the API method is not used by this callback
        public GameIdCallback(ApiEndpoints.ApiMethod apiCode) {
        }

        @Override
        public void onHttpResult(RequestResult result) {
            handleResponse(result);
        }
    }

    public final void handleResponse(RequestResult result) {
        GameM3GameIdResBean responseBean = null;
        // code stays -9999 when AppUtils.isRequestOk(result) fails and becomes -9998 when the body does not parse.
        // AppUtils.isLoginValid then decides between polling on and stopping.
        int code = -9999;

        if (AppUtils.isRequestOk(result)) {
            responseBean = JsonUtils.fromJson(result.resultStr, GameM3GameIdResBean.class);
            if (responseBean != null) {
                code = AppUtils.parseStatus(responseBean.getStatus());
            } else {
                code = -9998;
            }
        }
        if (AppUtils.isLoginValid(code)){
            String msg = AppUtils.errorText(code, "");
            // responseBean can still be null here if isLoginValid accepts -9999 or -9998, so
            // getData is guarded.
            GameM3GameIdBean dataBean = responseBean == null ? null : responseBean.getData();
            // Success needs all three: empty error text, a data object and a non-empty game id.
            // For example, a status with empty error text but an empty gameId falls through to
            // nextRequestCall.
            if(TextUtils.isEmpty(msg) && dataBean != null && !TextUtils.isEmpty(dataBean.getGameId())){
                loopRequest.stopLoopCall();
                if (listener != null)
                    listener.uiHandler.sendMessage(listener.uiHandler.obtainMessage(UiHandler.NotifyType.Notify_Msg.ordinal(), responseBean));
                return;
            }
            loopRequest.nextRequestCall();
        } else {
            // A code rejected by AppUtils.isLoginValid ends polling and shows error -8996.
            loopRequest.stopLoopCall();
            // The exit goes to controlUi, not uiHandler. It is skipped when there is no listener,
            // though polling has already stopped.
            if (listener != null)
                listener.controlUi.postExit(-8996);
        }
    }
}
