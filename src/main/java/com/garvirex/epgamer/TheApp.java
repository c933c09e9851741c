package com.garvirex.epgamer;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: keeps the app context and the WeChat API for the whole process.
 */
public class TheApp extends Application {
    public static final String WX_APP_ID = "wx0000000000000000";

    public static Context appContext;
    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }
}
