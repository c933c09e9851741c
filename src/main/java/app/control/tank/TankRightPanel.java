/*
 * Runs the right side panel of the tank game, which has two jobs: a battle-message hint that hides
 * itself after a countdown, and buying blood and shells. handleNotify takes three message types.
 * Notify_Msg_7 carries the latest tank message. Notify_Msg_8 and Notify_Msg_9 carry the outcomes
 * of blood and shell purchases. showPurchaseConfirm builds the confirm dialog. sendPurchase shows
 * a spinner and posts the JSON request. PurchaseCallback routes the HTTP result to
 * parseBloodResult or parseBulletResult. Those turn it into a ResultParserDataBean and post it to
 * uiHandler, which brings it back into handleNotify. CountdownHandler ticks once a second to hide
 * the hint ten ticks after the last shown message.
 */
package app.control.tank;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import c.b.k.AppUtils;

import com.garvirex.epgamer.ControlUI;
import com.garvirex.epgamer.bean.GameM3TankMsgBean;
import com.garvirex.epgamer.bean.ResultParserDataBean;
import com.garvirex.epgamer.bean.request.GameM3PurchaseBloodReqBean;
import com.garvirex.epgamer.bean.request.GameM3PurchaseBulletReqBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.BaseResBean;
import com.garvirex.epgamer.bean.response.GameM3TankMsgResBean;
import com.garvirex.epgamer.qx.R;

import app.text.builder.outline.StringBuilders;
import app.game.dialog.PurchaseDialog;
import app.game.dialog.SpinnerLoadingDialog;
import app.game.m3.TankMsgRequest;
import app.game.m3.TankMsgTask;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.NetUtils;
import app.util.ToastUtils;
import ui.notify.UiHandler;

public class TankRightPanel implements View.OnClickListener
{
    public TankGameScreen gameScreen;
    public ControlUI controlUi;
    /**
     * Ticks left before the hint hides. It is reset to 10 for each shown message and decremented
     * once per one-second tick.
     */
    public int countdown = 10;
    /**
     * While true, CountdownHandler drops every message, so the hint stays in whatever state it was
     * in.
     */
    public boolean stopped = false;
    public LinearLayout hintLayout;
    public TextView hintText;
    public TankMsgTask tankMsgTask;
    public UiHandler uiHandler;
    public CountdownHandler countdownHandler;
    /**
     * The highest message id accepted so far. Messages whose id is not greater than this are
     * dropped.
     */
    public long lastMsgId = 0;
    public SpinnerLoadingDialog loadingDialog;
    public PurchaseDialog purchaseDialog;
    /**
     * Successful blood purchases this match. onClick allows a blood purchase only while this is
     * below 1.
     */
    public int buyBloodCount = 0;
    /**
     * Stays empty until the first message is accepted. Its emptiness marks that first message,
     * which is recorded but not shown.
     */
    public String lastMsgIdText = "";

    public TankRightPanel(TankGameScreen screen)
    {
        gameScreen = screen;
        controlUi = gameScreen.controlUi;
        uiHandler = gameScreen.uiHandler;
        RelativeLayout layout = controlUi.findViewById(
                R.id.control_tank_mid_right_layout);
        layout.setVisibility(View.VISIBLE);
        Button buyBlood = controlUi.findViewById(R.id.control_tank_right_buy_blood);
        buyBlood.setOnClickListener(this);
        Button buyBullet = controlUi.findViewById(R.id.control_tank_right_buy_shells);
        buyBullet.setOnClickListener(this);
        hintLayout = controlUi.findViewById(R.id.control_tank_right_hint_layout);
        hintText = controlUi.findViewById(R.id.control_tank_right_hint_text);
        countdownHandler = new CountdownHandler();
        try
        {
            lastMsgId = Long.parseLong(lastMsgIdText);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Used for the one-second countdown ticks.
     */
    private void scheduleLoop(Message msg, int delayMillis)
    {
        countdownHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Safe to call more than once: tankMsgTask is cleared after the first call, so later calls do
     * nothing.
     */
    public final void stopLoopCall()
    {
        if(tankMsgTask != null)
        {
            if(tankMsgTask.loopRequest != null)
            {
                tankMsgTask.loopRequest.stopLoopCall();
            }
            tankMsgTask = null;
        }
    }

    /**
     * Type 0 buys 100 blood; any other value buys 30 shells of bullet type 0. In both branches a
     * missing general request exits with -8996 before any dialog opens. Otherwise the spinner
     * stays up until handleNotify calls dismissLoadingDialog.
     */
    public void sendPurchase(int type)
    {
        if(type == 0)
        {
            GeneralReqBean base = UserDao.getGeneralRequest();
            if(base == null)
            {
                showError(-8996);
                return;
            }
            loadingDialog = new SpinnerLoadingDialog(controlUi, "", 0);
            loadingDialog.show();
            GameM3PurchaseBloodReqBean bloodRequest = new GameM3PurchaseBloodReqBean(base);
            bloodRequest.setSceneId(controlUi.getGameSceneId());
            bloodRequest.setBlood(100);
            String json = JsonUtils.toJson(bloodRequest);
            // The callback is tagged with the API method so that PurchaseCallback can send the
            // response to the matching parser.
            HttpRequestFactory.create(2).send(
                    StringBuilders.toUrl(new StringBuilder(), "/gameStore/tank/purchaseBlood"), json,
                    new PurchaseCallback(ApiEndpoints.ApiMethod.PurchaseBlood));
        }
        else
        {
            GeneralReqBean base = UserDao.getGeneralRequest();
            if(base == null)
            {
                showError(-8996);
                return;
            }
            loadingDialog = new SpinnerLoadingDialog(controlUi, "", 0);
            loadingDialog.show();
            GameM3PurchaseBulletReqBean bulletRequest = new GameM3PurchaseBulletReqBean(base);
            bulletRequest.setSceneId(controlUi.getGameSceneId());
            bulletRequest.setBullet(30);
            bulletRequest.setBulletType(0);
            String json = JsonUtils.toJson(bulletRequest);
            HttpRequestFactory.create(2).send(
                    StringBuilders.toUrl(new StringBuilder(), "/gameStore/tank/purchaseBullet"), json,
                    new PurchaseCallback(ApiEndpoints.ApiMethod.PurchaseBullet));
        }
    }

    public void handleNotify(Message msg)
    {
        if (msg.what == UiHandler.NotifyType.Notify_Msg_7.ordinal())
        {
            GameM3TankMsgResBean msgBean = (GameM3TankMsgResBean) msg.obj;
            if (msgBean != null)
            {
                GameM3TankMsgBean bean = msgBean.getData();
                // Ids must strictly increase, so repeated or older messages are ignored. A message
                // with empty tidings is also ignored without advancing lastMsgId.
                if (bean != null && bean.getId() > lastMsgId)
                {
                    String msgStr = bean.getTidings();
                    if(!TextUtils.isEmpty(msgStr))
                    {
                        lastMsgId = bean.getId();
                        if (tankMsgTask != null)
                        {
                            // The accepted id is written as text into the looping request's bean.
                            String idText = "" + lastMsgId;
                            TankMsgRequest request = tankMsgTask.loopRequest;
                            if (request != null)
                            {
                                request.requestBean.setId(idText);
                            }
                        }
                        // The first message only records its id; later ones are shown
                        if (TextUtils.isEmpty(lastMsgIdText))
                        {
                            lastMsgIdText = "" + lastMsgId;
                        }
                        else
                        {
                            lastMsgIdText = "" + lastMsgId;
                            // A true payload tells CountdownHandler to restart the countdown from
                            // 10.
                            Message showMsg = countdownHandler.obtainMessage(
                                    CountdownMsgType.Countdown_Show_Msg.ordinal(), true);
                            countdownHandler.sendMessage(showMsg);
                            hintLayout.setVisibility(View.VISIBLE);
                            // The background is chosen only once the left panel knows the player's
                            // camp. Same camp uses the normal hint background; the other camp uses
                            // the red one.
                            if (TankLeftPanel.myCamp != -1)
                            {
                                if (TankLeftPanel.myCamp == bean.getCamp())
                                {
                                    hintLayout.setBackgroundResource(R.drawable.shape_circle_control_contest_hint_bg);
                                }
                                else
                                {
                                    hintLayout.setBackgroundResource(R.drawable.shape_circle_control_contest_hint_red_bg);
                                }
                            }
                            String camp = NetUtils.getCampLabel(bean.getCamp());
                            String targetCamp;
                            // The target side is named from the sender's camp: camp 0 gives "红方",
                            // and any other camp gives "蓝方".
                            if (bean.getCamp() == 0)
                            {
                                targetCamp = "红方";
                            }
                            else
                            {
                                targetCamp = "蓝方";
                            }
                            // The parts are joined with spaces in this order: sender camp label,
                            // firer, tidings, target side, target.
                            String hint = camp + " " + bean.getFireFrom() + " " + msgStr + " "
                                    + targetCamp + " " + bean.getFireTo();
                            hintText.setText(hint);
                        }
                    }
                }
            }
        }
        else if (msg.what == UiHandler.NotifyType.Notify_Msg_8.ordinal())
        {
            ResultParserDataBean resultData = (ResultParserDataBean) msg.obj;
            // The spinner is closed before the outcome is checked, including when the payload is
            // null.
            dismissLoadingDialog();
            if (resultData != null)
            {
                if (resultData.isSuccess())
                {
                    ToastUtils.showToast("购买血量成功！");
                    // Only a successful purchase counts, so after a failure the blood button still
                    // opens the confirm dialog.
                    buyBloodCount++;
                    dismissPurchaseDialog();
                }
                else
                {
                    ToastUtils.showToast(resultData.getErrorMsg());
                }
            }
            else
            {
                ToastUtils.showToast("操作失败，请稍后重试！");
            }
        }
        else if (msg.what == UiHandler.NotifyType.Notify_Msg_9.ordinal())
        {
            ResultParserDataBean resultData = (ResultParserDataBean) msg.obj;
            dismissLoadingDialog();
            if (resultData != null)
            {
                if (resultData.isSuccess())
                {
                    ToastUtils.showToast("购买弹药成功！");
                    if(gameScreen != null)
                    {
                        // Adds the 30 shells that sendPurchase orders. The label then shows shells
                        // minus shellsFired.
                        gameScreen.shells += 30;
                        gameScreen.shellsText.setText(gameScreen.formatCount(
                                gameScreen.shells - gameScreen.shellsFired));
                    }
                    dismissPurchaseDialog();
                }
                else
                {
                    ToastUtils.showToast(resultData.getErrorMsg());
                }
            }
            else
            {
                ToastUtils.showToast("操作失败，请稍后重试！");
            }
        }
    }

    /**
     * Does nothing when gameScreen is null. Otherwise it posts an exit with the given code.
     */
    public void showError(int code)
    {
        if(gameScreen != null)
        {
            gameScreen.controlUi.postExit(code);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.control_tank_right_buy_blood:
                if(buyBloodCount < 1)
                {
                    showPurchaseConfirm(0);
                }
                else
                {
                    ToastUtils.showToast("每局比赛只能购买一次血量！");
                }
                break;
            case R.id.control_tank_right_buy_shells:
                showPurchaseConfirm(1);
                break;
        }
    }

    /**
     * The dialog's text follows index: 0 is the blood offer and any other value is the shell
     * offer.
     */
    public final void showPurchaseConfirm(int index)
    {
        purchaseDialog = new PurchaseDialog(this, controlUi, index);
        AlertDialog.Builder builder = new AlertDialog.Builder(purchaseDialog.controlUi);
        builder.setTitle(purchaseDialog.buyText);
        purchaseDialog.message = purchaseDialog.index == 0
                ? "确定花费 200 金币购买 100 血量？每场比赛仅支持购买 1 次！"
                : "确定花费 100 金币购买 30 枚普通炮弹？";
        builder.setMessage(purchaseDialog.message);
        builder.setPositiveButton(purchaseDialog.confirmText, null);
        builder.setNegativeButton(purchaseDialog.cancelText, null);
        builder.setCancelable(false);
        purchaseDialog.dialog = builder.create();
        purchaseDialog.dialog.setCanceledOnTouchOutside(false);
        // AlertDialog creates its buttons only when shown, so the positive listener is attached
        // after show(). Replacing the button's own listener keeps the dialog open after a tap
        // until it is dismissed explicitly.
        purchaseDialog.dialog.show();
        // The positive button is handled directly instead of through the builder
        purchaseDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                purchaseDialog.new ButtonClickListener(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Holds which purchase a response belongs to. Results for any other method are ignored.
     */
    public class PurchaseCallback implements HttpResultListener
    {
        public ApiEndpoints.ApiMethod method;

        public PurchaseCallback(ApiEndpoints.ApiMethod method)
        {
            this.method = method;
        }

        @Override
        public void onHttpResult(RequestResult resultBean)
        {
            if(method == ApiEndpoints.ApiMethod.PurchaseBlood)
            {
                parseBloodResult(resultBean);
            }
            else if(method == ApiEndpoints.ApiMethod.PurchaseBullet)
            {
                parseBulletResult(resultBean);
            }
        }
    }

    /**
     * Result codes: -9999 when the AppUtils.isRequestOk check fails, -9998 when the body does not parse, otherwise
     * AppUtils.parseStatus of the status. If AppUtils.isLoginValid rejects the code the screen exits with -8996. Otherwise the
     * outcome goes to handleNotify as Notify_Msg_8.
     */
    public final void parseBloodResult(RequestResult resultBean)
    {
        int result;
        BaseResBean resultMsgBean = null;
        if(AppUtils.isRequestOk(resultBean))
        {
            String jsonResult = resultBean.resultStr;
            resultMsgBean = JsonUtils.fromJson(jsonResult, BaseResBean.class);
            if(resultMsgBean != null)
            {
                result = AppUtils.parseStatus(resultMsgBean.getStatus());
            }
            else
            {
                result = -9998;
            }
        }
        else
        {
            result = -9999;
        }
        if(AppUtils.isLoginValid(result))
        {
            String error = AppUtils.errorText(result, "");
            ResultParserDataBean data = new ResultParserDataBean();
            // Success means errorText returns an empty string for the result code.
            if(TextUtils.isEmpty(error))
            {
                data.setSuccess(true);
            }
            else
            {
                data.setSuccess(false);
                // The server's own msg is preferred; errorText's text is used when there is no
                // body or its msg is empty.
                data.setErrorMsg(resultMsgBean == null || TextUtils.isEmpty(resultMsgBean.getMsg())? error:resultMsgBean.getMsg());
            }
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    UiHandler.NotifyType.Notify_Msg_8.ordinal(), data));
        }
        else
        {
            showError(-8996);
        }
    }

    /**
     * Works like parseBloodResult, including the -9999 and -9998 codes and the -8996 exit, but
     * posts the outcome as Notify_Msg_9.
     */
    public final void parseBulletResult(RequestResult resultBean)
    {
        int result;
        BaseResBean resultMsgBean = null;
        if(AppUtils.isRequestOk(resultBean))
        {
            String jsonResult = resultBean.resultStr;
            resultMsgBean = JsonUtils.fromJson(jsonResult, BaseResBean.class);
            if(resultMsgBean != null)
            {
                result = AppUtils.parseStatus(resultMsgBean.getStatus());
            }
            else
            {
                result = -9998;
            }
        }
        else
        {
            result = -9999;
        }
        if(AppUtils.isLoginValid(result))
        {
            String error = AppUtils.errorText(result, "");
            ResultParserDataBean data = new ResultParserDataBean();
            if(TextUtils.isEmpty(error))
            {
                data.setSuccess(true);
            }
            else
            {
                data.setSuccess(false);
                data.setErrorMsg(resultMsgBean == null || TextUtils.isEmpty(resultMsgBean.getMsg())? error:resultMsgBean.getMsg());
            }
            uiHandler.sendMessage(uiHandler.obtainMessage(
                    UiHandler.NotifyType.Notify_Msg_9.ordinal(), data));
        }
        else
        {
            showError(-8996);
        }
    }

    /**
     * The reference is cleared even if the dialog is no longer showing, so a second call does
     * nothing.
     */
    public final void dismissLoadingDialog()
    {
        if(loadingDialog != null)
        {
            if(loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * The dialog is dismissed only while showing, but purchaseDialog is cleared in every case.
     */
    public final void dismissPurchaseDialog()
    {
        Dialog dialog = purchaseDialog != null? purchaseDialog.dialog:null;
        if(dialog != null ? dialog.isShowing() : false)
        {
            if(purchaseDialog.dialog != null)
            {
                purchaseDialog.dialog.dismiss();
            }
        }
        purchaseDialog = null;
    }

    public class CountdownHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(stopped)
            {
                return;
            }
            // msg.what is read as a CountdownMsgType ordinal, and only Countdown_Show_Msg is acted
            // on.
            CountdownMsgType type = CountdownMsgType.values()[msg.what];
            switch (type)
            {
                case Countdown_Show_Msg:
                    Boolean newMsg = (Boolean) msg.obj;
                    if(newMsg != null)
                    {
                        // A new message restarts the countdown; the hint hides when it runs out
                        if(!newMsg)
                        {
                            // After a true message sets 10, each false tick one second apart
                            // lowers the count 9, 8, and so on to 0. On the tenth tick the hint
                            // hides and no further tick is scheduled.
                            countdown--;
                            if(countdown <= 0)
                            {
                                hintLayout.setVisibility(View.INVISIBLE);
                                break;
                            }
                        }
                        else
                        {
                            countdown = 10;
                            // Dropping pending ticks ends the older tick chain, so only one chain
                            // runs after each new message.
                            removeMessages(CountdownMsgType.Countdown_Show_Msg.ordinal());
                        }
                        scheduleLoop(countdownHandler.obtainMessage(
                                CountdownMsgType.Countdown_Show_Msg.ordinal(),
                                false), 1000);
                    }
                    break;
            }
        }
    }

    public enum CountdownMsgType
    {
        Countdown_New_Msg,
        Countdown_Show_Msg
    }
}
