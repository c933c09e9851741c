/*
 * Turns the result of a third-party authorization into a login. On success the authorization code
 * is wrapped in a LoginBean and passed to LoginManager.loginAsync with the stored listener. On
 * failure the listener gets -9993 directly. In both cases the global response handler is then
 * cleared.
 */
package app.login;

import c.b.k.AppUtils;

import com.garvirex.epgamer.appui.BaseActivity;
import com.garvirex.epgamer.bean.request.LoginBean;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WxLoginCallback implements ResponseHandler<BaseResp> {

    private final String tag = WxLoginCallback.class.getSimpleName();
    /**
     * Receives the final login result; it is set by the caller before handleWxResult runs and may
     * be null.
     */
    public LoginListener listener;

    /**
     * 第三方授权完成
     *
     * @param success
     *         微信授权是否成功
     * @param result
     *         授权相关结果数据对象，成功时为SendAuth.Resp
     */
    public void handleWxResult(boolean success, Object result) {
        // result must be a BaseResp, and on success a SendAuth.Resp, or the casts throw.
        BaseResp res = (BaseResp) result;
        String inform = "loginThirdFinish: isSuc=" + success + ", errCode=" + res.errCode + ", errStr=" + res.errStr;
        if (success) {
            SendAuth.Resp resp = (SendAuth.Resp) res;
            String wxCode = resp.code;

            LoginBean param = new LoginBean();
            param.setWxCode(wxCode);

            LoginManager.getInstance().loginAsync(WxCodeLogin.class, param, listener);

        } else {
            if (listener != null) {
                ((BaseActivity.LoginCallback) listener).onLoginResult(-9993);
            }
        }

        AppUtils.setResponseHandler((ResponseHandler) null);
    }
}
