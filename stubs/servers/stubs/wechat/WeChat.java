/*
 * Stand-in for the WeChat app, a sign-in and payment service that is not rebuilt: an IWXAPI that the
 * tests and the start command hand to TheApp.wxApi. It answers a SendAuth.Req with an auth code, a
 * PayReq as unpaid (the user backs out; no payment is ever made) and a share with success, each
 * delivered as WeChat delivers it: an Intent with the response's bundle to the app's
 * <package>.wxapi.WXEntryActivity (payments: WXPayEntryActivity).
 */
package stubs.wechat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;

import java.util.ArrayList;
import java.util.List;

public class WeChat implements IWXAPI {
    private static final String TYPE = "_wxapi_command_type";

    private final Context context;
    /** The WeChat user who signs in: the auth code names them, the game server stand-in maps it to an openID. */
    public String user = "wxuser";
    /** Every request the app sent, in order. */
    public final List<BaseReq> requests = new ArrayList<>();
    private int codes;

    public WeChat(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        requests.add(req);
        BaseResp resp;
        String entry = "WXEntryActivity";
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = "code-" + user + "-" + (++codes);
            auth.state = ((SendAuth.Req) req).state;
            resp = auth;
        } else if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.prepayId = ((PayReq) req).prepayId;
            pay.extData = ((PayReq) req).extData;
            pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = pay;
            entry = "WXPayEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".wxapi." + entry));
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null) {
            return false;
        }
        switch (bundle.getInt(TYPE)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                handler.onResp(new SendAuth.Resp(bundle));
                return true;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                handler.onResp(new PayResp(bundle));
                return true;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                handler.onResp(new SendMessageToWX.Resp(bundle));
                return true;
            default:
                return false;
        }
    }

    @Override public boolean isWXAppInstalled() { return true; }
    @Override public boolean registerApp(String appId) { return true; }
    @Override public boolean registerApp(String appId, long flags) { return true; }
    @Override public void unregisterApp() { }
    @Override public int getWXAppSupportAPI() { return 0x28000000; }
    @Override public boolean openWXApp() { return true; }
    @Override public boolean sendResp(BaseResp resp) { return false; }
    @Override public void detach() { }
    @Override public void setLogImpl(ILog log) { }
}
