/*
 * Displays one of two bundled HTML pages in a WebView: the user agreement when the PRIVACY_TYPE
 * extra is 101, otherwise the privacy policy, with the title picked from the same value. Its
 * WebViewClient keeps http and https navigation inside this WebView and refuses every other scheme
 * with a toast.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvirex.epgamer.qx.R;

import app.util.ToastUtils;

public class PrivacyActivity extends BaseActivity {
    public final String tag = PrivacyActivity.class.getSimpleName();

    public WebView webView;
    // 显示页面类别：
    public int privacyType = 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        Intent intent = getIntent();
        // Read before initTitleBar is called and before the page is picked, since both
        // getTitleText and the url choice depend on it.
        if (intent != null && intent.hasExtra("PRIVACY_TYPE")) {
            this.privacyType = intent.getIntExtra("PRIVACY_TYPE", 100);
        }
        webView = findViewById(R.id.webView);

        initTitleBar();

        // Set WebViewClient to intercept url redirects, so they open inside this WebView
        webView.setWebViewClient(new PrivacyWebViewClient());

        //  setting
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true); // 调整到适合webview大小
        settings.setLoadWithOverviewMode(true); // 与setUseWideViewPort(true)同时设置
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        settings.setDisplayZoomControls(false);//support hide Zoom control.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);//Support load images automatically
        settings.setDefaultTextEncodingName("utf-8");//Set default encode

        //support mixed content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //Load File From 'assets' folder:
        String url;
        if (this.privacyType == 101) {
            url = "file:///android_asset/web/garvirex_qx_user_agreement.html";
        } else { //默认显示隐私政策
            url = "file:///android_asset/web/garvirex_qx_policy.html";
        }

        webView.loadUrl(url);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        if (this.privacyType == 101) {
            return "用户协议";
        }

        return "隐私政策";
    }

    @Override
    public void onTitleClick(View view) {
    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public void onResult(boolean success, String errMsg) {
    }

    @Override
    public boolean isFullScreenInput() {
        return false;
    }


    public class PrivacyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null url is consumed, so the WebView doesn't navigate.
            if (url == null) return true;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            } else {
                try {
                    ToastUtils.showToast("本页面暂不支持跳转到其他APP");
                } catch (Exception e) {
                    return true;
                }
                return true;
            }
        }
    }
}
