package app.game.m3;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.GameM3GetOnTrackUsersReqBean;
import com.garvirex.epgamer.bean.response.GameM3OnTrackUsersResBean;

import app.http.HttpResultListener;
import app.http.RequestResult;
import ui.notify.UiHandler;
import app.control.tank.TankLeftPanel;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.LoopScheduler;

/**
 * Polls on-track users for the left panel at interval 2000. Only a code rejected by AppUtils.isLoginValid stops it.
 */
public class OnTrackUsersTask {

    public GameM3GetOnTrackUsersReqBean requestBean;
    public TankLeftPanel listener;
    public OnTrackUsersRequest loopRequest;

    public OnTrackUsersTask(GameM3GetOnTrackUsersReqBean requestBean, TankLeftPanel listener) {
        this.requestBean = requestBean;
        this.listener = listener;
    }

    public void execute() {
        loopRequest = new OnTrackUsersRequest(new OnTrackUsersCallback(ApiEndpoints.ApiMethod.M3getOnTrackUsers), requestBean);
        LoopScheduler loop = new LoopScheduler(2000);
        loop.addRequest(loopRequest);
        loop.startLoop();
    }

    /**
     * Inner class so the callback can reach this task's handleResponse and loopRequest.
     */
    public class OnTrackUsersCallback implements HttpResultListener {

        // the API method is not used by this callback
        public OnTrackUsersCallback(ApiEndpoints.ApiMethod apiCode) {
        }

        @Override
        public void onHttpResult(RequestResult result) {
            handleResponse(result);
        }
    }

    public final void handleResponse(RequestResult result) {
        GameM3OnTrackUsersResBean responseBean = null;
        // code stays -9999 when AppUtils.isRequestOk(result) fails and becomes -9998 when the body does not parse.
        int code = -9999;

        if (AppUtils.isRequestOk(result)) {
            responseBean = JsonUtils.fromJson(result.resultStr, GameM3OnTrackUsersResBean.class);
            if (responseBean != null) {
                code = AppUtils.parseStatus(responseBean.getStatus());
            } else {
                code = -9998;
            }
        }
        if (AppUtils.isLoginValid(code)){
            String msg = AppUtils.errorText(code, "");
            if(TextUtils.isEmpty(msg)){
                loopRequest.nextRequestCall();
                // Posts through the panel's uiHandler, not through a screen handler as the
                // game tasks do.
                listener.uiHandler.sendMessage(listener.uiHandler.obtainMessage(UiHandler.NotifyType.Notify_Msg_6.ordinal(), responseBean));
                return;
            }
            // A non-empty message keeps polling and sends Notify_Msg_6 with a null object.
            loopRequest.nextRequestCall();
            listener.uiHandler.sendMessage(listener.uiHandler.obtainMessage(UiHandler.NotifyType.Notify_Msg_6.ordinal(), null));
        } else {
            loopRequest.stopLoopCall();
            // The error goes through gameScreen's controlUi, so both listener and gameScreen are
            // checked first.
            if (listener != null && listener.gameScreen != null)
                listener.gameScreen.controlUi.postExit(-8996);
        }
    }
}
