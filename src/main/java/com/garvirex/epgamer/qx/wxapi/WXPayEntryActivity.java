/*
 * Receives WeChat's payment result and asks the server how the stored order stands. A reply the
 * server accepts opens OrderActivity with the reply text, and a failure shows a toast. The
 * activity closes in both cases. Without a stored order it closes without asking.
 */
package com.garvirex.epgamer.qx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.appui.OrderActivity;
import com.garvirex.epgamer.bean.request.OrderBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.OrderDao;
import app.text.builder.outline.StringBuilders;
import app.util.JsonUtils;
import app.util.ToastUtils;

/**
 * Where WeChat delivers a payment's result (the SDK looks for {@code <package>.wxapi.WXPayEntryActivity}):
 * asks the server how the stored order stands (/pay/queryOrder) and shows its answer in
 * OrderActivity (showType WX_PAY), then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent isn't one the SDK handles, no callback follows, so the activity closes
        // at once. Otherwise it stays open until onResp finishes it.
        if (!TheApp.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // resp itself is not read: what the user sees comes from the server's answer for the order
        // saved before payment.
        OrderBean order = OrderDao.getOrderBean();
        if (order == null) {
            finish();
            return;
        }
        // The saved order, with its token and trade number, is sent as JSON.
        HttpRequestFactory.create(2).request(StringBuilders.toUrl(new StringBuilder(), "/pay/queryOrder"),
                JsonUtils.toJson(order), new HttpResultListener() {
                    @Override
                    public void onHttpResult(final RequestResult result) {
                        // Starting an activity and showing a toast are done on the UI thread,
                        // whatever thread delivers the HTTP result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppUtils.isRequestOk(result)) {
                                    Intent intent = new Intent(WXPayEntryActivity.this, OrderActivity.class);
                                    intent.putExtra("itemObj", result.resultStr);
                                    intent.putExtra("showType", "WX_PAY");
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showToast("连接服务器失败，请稍后重试！");
                                }
                                // Runs after either branch, so the activity never stays open once
                                // the answer is handled.
                                finish();
                            }
                        });
                    }
                });
    }
}
