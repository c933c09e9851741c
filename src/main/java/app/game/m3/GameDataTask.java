package app.game.m3;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.GameM3GameDataReqBean;
import com.garvirex.epgamer.bean.response.GameM3GameDataResBean;

import app.http.HttpResultListener;
import app.http.RequestResult;
import ui.notify.UiHandler;
import app.control.tank.TankGameScreen;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.LoopScheduler;

/**
 * Polls game data and forwards each accepted response to the screen's handler as Notify_Msg_2.
 * Only a code rejected by AppUtils.isLoginValid stops it.
 */
public class GameDataTask {

    public GameM3GameDataReqBean requestBean;
    public TankGameScreen listener;
    public GameDataRequest loopRequest;

    public GameDataTask(GameM3GameDataReqBean requestBean, TankGameScreen listener) {
        this.requestBean = requestBean;
        this.listener = listener;
    }

    public void execute() {
        loopRequest = new GameDataRequest(new GameDataCallback(ApiEndpoints.ApiMethod.M3getGameData), requestBean);
        // Interval 500, half that of the game-id, result, again and over tasks.
        LoopScheduler loop = new LoopScheduler(500);
        loop.addRequest(loopRequest);
        loop.startLoop();
    }

    /**
     * Inner class so the callback can reach this task's handleResponse and loopRequest.
     */
    public class GameDataCallback implements HttpResultListener {

        // the API method is not used by this callback
        public GameDataCallback(ApiEndpoints.ApiMethod apiCode) {
        }

        @Override
        public void onHttpResult(RequestResult result) {
            handleResponse(result);
        }
    }

    public final void handleResponse(RequestResult result) {
        GameM3GameDataResBean dataBean = null;
        // code stays -9999 when AppUtils.isRequestOk(result) fails and becomes -9998 when the body does not parse.
        // AppUtils.isLoginValid then decides between polling on and stopping.
        int code = -9999;

        if (AppUtils.isRequestOk(result)) {
            dataBean = JsonUtils.fromJson(result.resultStr, GameM3GameDataResBean.class);
            if (dataBean != null) {
                code = AppUtils.parseStatus(dataBean.getStatus());
            } else {
                code = -9998;
            }
        }
        if (AppUtils.isLoginValid(code)){
            String msg = AppUtils.errorText(code, "");
            // A non-empty message keeps polling but sends nothing to the screen.
            if(!TextUtils.isEmpty(msg)){
                loopRequest.nextRequestCall();
                return;
            }
            loopRequest.nextRequestCall();
            if (listener != null)
                listener.uiHandler.sendMessage(listener.uiHandler.obtainMessage(UiHandler.NotifyType.Notify_Msg_2.ordinal(), dataBean));
        } else {
            // Any code rejected by AppUtils.isLoginValid ends polling for good and shows error -8996.
            loopRequest.stopLoopCall();
            if (listener != null)
                listener.controlUi.postExit(-8996);
        }
    }
}
