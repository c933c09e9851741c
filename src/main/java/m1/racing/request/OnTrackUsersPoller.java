/*
 * Polls the list of users on the track for a race and forwards each reply to the racing controller
 * as Notify_Msg_8. start wraps the supplied bean in an OnTrackUsersRequest, registers it with a
 * LoopScheduler and starts the loop. Each reply goes through handleResponse, which derives a
 * status and then either schedules the next call or stops the loop and requests an exit. The bean
 * is serialized once, when start runs, so later changes to reqBean are not sent.
 */
package m1.racing.request;

import android.text.TextUtils;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.GameM1GetOnTrackUsersReqBean;
import com.garvirex.epgamer.bean.response.GameM1OnTrackUsersResBean;

import app.http.HttpResultListener;
import app.http.RequestResult;
import ui.notify.UiHandler;
import app.race.control.RacingGameController;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.LoopScheduler;

public class OnTrackUsersPoller {
    public RacingGameController view;
    public GameM1GetOnTrackUsersReqBean reqBean;

    public OnTrackUsersPoller(GameM1GetOnTrackUsersReqBean reqBean, RacingGameController view) {
        this.reqBean = reqBean;
        this.view = view;
    }

    public OnTrackUsersRequest loopRequest;

    public void start() {
        loopRequest = new OnTrackUsersRequest(new OnTrackUsersCallback(ApiEndpoints.ApiMethod.M1getOnTrackUsers),reqBean);
        // The scheduler gets 2000 here, compared with 200 for the current-round poller and 500 for
        // the racing-state poller.
        LoopScheduler sched = new LoopScheduler(2000);
        sched.addRequest(loopRequest);
        sched.startLoop();
    }

    public class OnTrackUsersCallback implements HttpResultListener {

        /**
         * The ApiMethod argument is not stored, so this callback cannot filter results the way
         * CurrRoundCallback does.
         */
        public OnTrackUsersCallback(ApiEndpoints.ApiMethod api) {
        }

        @Override
        public void onHttpResult(RequestResult result) {
            handleResponse(result);
        }
    }

    /**
     * Both polling branches use view without a null check, so view must be non-null for as long as
     * the loop runs; only the stop branch tolerates a null view.
     */
    public final void handleResponse(RequestResult result) {
        GameM1OnTrackUsersResBean resBean = null;
        int status;

        // -9999 marks a result rejected by AppUtils.isRequestOk, and -9998 a body that parsed to null.
        if (AppUtils.isRequestOk(result)) {
            resBean = JsonUtils.fromJson(result.resultStr, GameM1OnTrackUsersResBean.class);
            if (resBean != null) {
                status = AppUtils.parseStatus(resBean.getStatus());
            } else {
                status = -9998;
            }
        } else {
            status = -9999;
        }

        // Both AppUtils.errorText outcomes poll again and send Notify_Msg_8. A non-empty text sends null, so the
        // receiver must accept a null object.
        if (AppUtils.isLoginValid(status)) {
            String err = AppUtils.errorText(status, "");
            if (TextUtils.isEmpty(err)) {
                loopRequest.nextRequestCall();
                //请求成功之后 通过Handler发送结果
                view.gameListener.sendMessage(view.gameListener.obtainMessage(UiHandler.NotifyType.Notify_Msg_8.ordinal(),resBean));
            } else {
                loopRequest.nextRequestCall();
                view.gameListener.sendMessage(view.gameListener.obtainMessage(UiHandler.NotifyType.Notify_Msg_8.ordinal(),null));
            }
        } else {
            // Only a status failing AppUtils.isLoginValid stops the loop and reports -8996.
            loopRequest.stopLoopCall();

            //请求失败时通知错误
            if (view != null) {
                view.controlUi.postExit(-8996);
            }
        }
    }
}
