/*
 * Handles the reply to the round-list request for one scene and game and delivers it to the racing
 * controller as Notify_Msg_2. Every handled reply stops the loop, so the list is fetched once.
 * deliverRoundList sends an empty message when there is no list and an object message otherwise,
 * and does nothing without a view. handleResponse dereferences loopRequest, so it must be assigned
 * before a reply arrives.
 */
package m1.racing.request;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.response.RoundListResBean;
import com.google.gson.reflect.TypeToken;

import app.http.HttpResultListener;
import app.http.RequestResult;
import ui.notify.UiHandler;
import app.race.control.RacingGameController;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

public class RoundListPoller {
    public RacingGameController view;
    public String sceneId = "";
    public String gameId = "";

    public RoundListPoller(RacingGameController view,String sceneId,String gameId) {
        this.view = view;
        this.sceneId = sceneId;
        this.gameId = gameId;
    }

    public RoundListRequest loopRequest;


    public class RoundListCallback implements HttpResultListener {

        public RoundListCallback(ApiEndpoints.ApiMethod api) {
        }

        @Override
        public void onHttpResult(RequestResult result) {
            handleResponse(result);
        }
    }

    /**
     * A null bean goes out through sendEmptyMessage, so the receiver sees a null msg.obj both for
     * error text and for a missing list.
     */
    public final void deliverRoundList(RoundListResBean resBean) {
        if (view == null) {
            return;
        }
        if (resBean == null) {
            view.gameListener.sendEmptyMessage(UiHandler.NotifyType.Notify_Msg_2.ordinal());
        } else {
            view.gameListener.sendMessage(view.gameListener.obtainMessage(UiHandler.NotifyType.Notify_Msg_2.ordinal(), resBean));
        }
    }

    public final void handleResponse(RequestResult result) {
        RoundListResBean resBean = null;
        int status;

        // -9999 marks a result rejected by AppUtils.isRequestOk, and -9998 a body that parsed to null.
        if (AppUtils.isRequestOk(result)) {
            // A TypeToken is used instead of a class literal; for this non-generic type, both name
            // the same class.
            resBean = JsonUtils.fromJson(result.resultStr, new TypeToken<RoundListResBean>() {
            }.getType());
            if (resBean != null) {
                status = AppUtils.parseStatus(resBean.getStatus());
            } else {
                status = -9998;
            }
        } else {
            status = -9999;
        }

        if (AppUtils.isLoginValid(status)) {
            String err = AppUtils.errorText(status, "");
            if (TextUtils.isEmpty(err)) {
                // The loop is stopped before delivery in both branches, so a successful reply is
                // handled once.
                loopRequest.stopLoopCall();
                deliverRoundList(resBean);
            } else {
                loopRequest.stopLoopCall();
                deliverRoundList(null);  //如果有错误则发送空结果
            }
        } else {
            // A failing status stops the loop without any message or postExit, unlike the other
            // pollers.
            loopRequest.stopLoopCall();
        }
    }

}
