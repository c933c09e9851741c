package com.garvirex.epgamer.qx.wxapi;

import android.app.Activity;
import android.os.Bundle;

import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.login.WxLoginCallback;

/**
 * Where WeChat delivers its answers to this app (the SDK looks for {@code <package>.wxapi.WXEntryActivity}):
 * hands each response to the handler registered with {@code AppUtils.setResponseHandler(ResponseHandler)}, then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TheApp.wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (AppUtils.responseHandler instanceof WxLoginCallback) {
            ((WxLoginCallback) AppUtils.responseHandler).handleWxResult(resp.errCode == BaseResp.ErrCode.ERR_OK, resp);
        }
    }
}
