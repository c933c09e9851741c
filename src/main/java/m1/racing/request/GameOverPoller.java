/*
 * Handles the reply to the game-over request for a race and delivers the parsed result to the
 * racing controller as Notify_Msg_3. Each handled reply stops the loop, whether it succeeded,
 * carried error text or failed the login check, so the request acts once rather than as a
 * repeating poll. handleResponse dereferences loopRequest, so that field must be assigned before a
 * reply arrives.
 */
package m1.racing.request;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.GameM1GameOverReqBean;
import com.garvirex.epgamer.bean.response.GameM1GameOverResBean;

import app.http.HttpResultListener;
import app.http.RequestResult;
import ui.notify.UiHandler;
import app.race.control.RacingGameController;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class GameOverPoller {
    public RacingGameController view;
    public GameM1GameOverReqBean reqBean;

    public GameOverPoller(GameM1GameOverReqBean reqBean, RacingGameController view) {
        this.reqBean = reqBean;
        this.view = view;
    }

    public GameOverRequest loopRequest;


    /**
     * The ApiMethod argument is not stored, and every result goes straight to handleResponse.
     */
    public class GameOverCallback implements HttpResultListener {

        public GameOverCallback(ApiEndpoints.ApiMethod api) {
        }

        @Override
        public void onHttpResult(RequestResult result) {
            handleResponse(result);
        }
    }

    public final void handleResponse(RequestResult result) {
        GameM1GameOverResBean resBean = null;
        int status;

        // -9999 marks a result rejected by AppUtils.isRequestOk, and -9998 a body that parsed to null.
        if (AppUtils.isRequestOk(result)) {
            resBean = JsonUtils.fromJson(result.resultStr, GameM1GameOverResBean.class);
            if (resBean != null) {
                status = AppUtils.parseStatus(resBean.getStatus());
            } else {
                status = -9998;
            }
        } else {
            status = -9999;
        }

        // Whether or not the error text is empty, the loop stops here; only a status failing
        // AppUtils.isLoginValid posts exit code -8996 instead of sending a message.
        if (AppUtils.isLoginValid(status)) {
            String err = AppUtils.errorText(status, "");
            if (TextUtils.isEmpty(err)) {
                // view must be non-null on this path, because only the failure branch checks it.
                loopRequest.stopLoopCall();
                //请求成功之后 通过Handler发送结果
                    view.gameListener.sendMessage(view.gameListener.obtainMessage(UiHandler.NotifyType.Notify_Msg_3.ordinal(),resBean));
            } else {
                // A non-empty AppUtils.errorText text still sends Notify_Msg_3, but with a null object, so the
                // receiver must accept null.
                loopRequest.stopLoopCall();
                    view.gameListener.sendMessage(view.gameListener.obtainMessage(UiHandler.NotifyType.Notify_Msg_3.ordinal(),null));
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
