/*
 * Gives every screen one main-thread Handler that passes each message to five hooks, a title bar
 * driven by overridable flags, and a click router. It also holds the login, WeChat auth, config
 * and update flows, whose results come back through inner callback classes. Login results and
 * update dialogs are posted to the handler, so they run on the main thread; the config result is
 * not posted. onDestroy clears the handler's queue, so a result or dialog still waiting there is
 * dropped. Every default hook does nothing, so a subclass overrides only the names it uses.
 */
package com.garvirex.epgamer.appui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;
import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.bean.request.LoginBean;
import com.garvirex.epgamer.qx.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.io.File;

import app.UpgradeManager;
import app.control.ConfigFetchRunnable;
import app.control.ConfigFetcher;
import app.control.ServerConfig;
import app.control.UpgradeTask;
import app.localdb.dao.UserDao;
import app.login.LoginListener;
import app.login.LoginManager;
import app.login.OfficialLogin;
import app.login.WxLoginCallback;
import app.login.WxOpenIdLogin;
import app.message.DismissTask;
import app.util.ApiEndpoints;
import app.util.NetUtils;
import app.util.ToastUtils;

/**
 * Base of the app's screens: the title bar, click and message plumbing, login navigation and the
 * config fetch. Subclasses name the same hooks differently, so each group is declared under every
 * name they use and all names of a group are called together.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound to the main looper, so every hook it calls runs on the UI thread, whichever thread
     * sent or posted to it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message reaches all five hooks in this fixed order. A subclass that overrides
            // more than one of them sees the same message more than once.
            BaseActivity.this.handleMessage(msg);
            handleResponse(msg);
            handleUiMessage(msg);
            handleResultMessage(msg);
            handleLoopMessage(msg);
        }
    };

    public TextView titleTextView;
    public boolean isLoginPage = false;
    /**
     * Set in onDestroy. Nothing in this class reads it, so it is only a flag for subclasses and
     * callbacks to check.
     */
    public boolean finished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate, so a subclass must override isFullScreen rather than set a
        // field after calling super.
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onDestroy() {
        finished = true;
        // Passing null removes every pending message and posted Runnable, including a queued login
        // result or update dialog. Without this they could run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Layout flags, under each subclass's names.
    public boolean hasBackButton() { return shouldShowBack() || isBackEnabled() || isBackButtonEnabled() || isBackAllowed(); }
    public boolean hasToolbar() { return true; }
    public boolean shouldHideKeyboard() { return false; }
    public boolean isFullScreenInput() { return false; }
    public boolean isLoadingEnabled() { return false; }
    public boolean isFullScreen() { return false; }
    public boolean isTitleVisible() { return true; }
    public boolean shouldShowBack() { return false; }
    public boolean isTransparentBar() { return false; }
    public boolean needsTitleBar() { return true; }
    public boolean isPortrait() { return true; }
    public boolean isTitleBarHidden() { return false; }
    public boolean isBackEnabled() { return false; }
    public boolean isStatusBarLight() { return false; }
    public boolean isCustomTitle() { return false; }
    public boolean isBackButtonEnabled() { return false; }
    public boolean isRightButtonHidden() { return true; }
    public boolean isLoginRequired() { return false; }
    public boolean isBackAllowed() { return false; }
    public boolean shouldShowTitleBar() { return true; }
    public boolean isTitleBarVisible() { return true; }

    public String getTitleText() { return getPageTitle(); }
    public String getPageTitle() { return null; }

    /**
     * All six flags must agree before the bar counts as shown; with every default, this is true.
     */
    private boolean titleBarShown() {
        return hasToolbar() && isTitleVisible() && needsTitleBar() && !isTitleBarHidden()
                && shouldShowTitleBar() && isTitleBarVisible();
    }

    /**
     * Binds the title bar of the layout (title_bar): title text, back arrow and its visibility.
     */
    public void initTitleBar() {
        View bar = findViewById(R.id.title_bar);
        titleTextView = findViewById(R.id.title_text);
        View back = findViewById(R.id.title_back);
        if (titleTextView != null) {
            titleTextView.setText(getTitleText());
        }
        // The back arrow always gets this activity as its listener, even when it is hidden, so
        // onClick still routes it if a subclass shows it later.
        if (back != null) {
            back.setVisibility(hasBackButton() ? View.VISIBLE : View.GONE);
            back.setOnClickListener(this);
        }
        if (bar != null) {
            // A non-empty title keeps the bar visible even when a flag hides it. For example,
            // isTitleBarHidden true with the title "Settings" still shows the bar.
            bar.setVisibility(titleBarShown() || !TextUtils.isEmpty(getTitleText()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both names run the same binding. A subclass may call either after setContentView, because
     * the findViewById calls need the layout in place.
     */
    public void initBaseViews() { initTitleBar(); }
    public void initTitleView() { initTitleBar(); }
    public void initStatusBar() { }

    @Override
    public void onClick(View v) {
        // The two title-bar ids are handled here and return early, so the three general click
        // hooks never see them.
        if (v.getId() == R.id.title_back) {
            onBackPressed(); // as the Back key: a screen's own back handling runs too
            return;
        }
        if (v.getId() == R.id.top_custom_right_img) {
            onUserIconClicked();
            return;
        }
        // Every other click reaches all three hooks in this order.
        onViewClick(v);
        onTitleClick(v);
        onViewClicked(v);
    }

    public void onViewClick(View v) { }
    public void onTitleClick(View v) { }
    public void onViewClicked(View v) { }
    public void onUserIconClicked() { }

    // Login finished (success, message), under each subclass's names.
    public void onLoginFinished(boolean success, String message) { }
    public void loginFinishHandler(boolean success, String message) { }
    public void onResult(boolean success, String message) { }
    public void onLoadResult(boolean success, String message) { }
    public void onLoadState(boolean success, String message) { }

    public void onConfigResult(boolean success) { }

    // Messages to the main thread.
    public void handleMessage(Message msg) { }
    public void handleResponse(Message msg) { }
    public void handleUiMessage(Message msg) { }
    public void handleResultMessage(Message msg) { }
    public void handleLoopMessage(Message msg) { }

    /**
     * msg.what is the ordinal of the ApiMethod, so handlers compare what against ApiMethod
     * ordinals. Reordering that enum changes which code matches. The other four names below are
     * aliases of this method.
     */
    public Message obtainMessage(ApiEndpoints.ApiMethod method, Object obj) { return handler.obtainMessage(method.ordinal(), obj); }
    public Message buildMessage(ApiEndpoints.ApiMethod method, Object obj) { return obtainMessage(method, obj); }
    public Message createMessage(ApiEndpoints.ApiMethod method, Object obj) { return obtainMessage(method, obj); }
    public Message obtainResultMessage(ApiEndpoints.ApiMethod method, Object obj) { return obtainMessage(method, obj); }
    public Message obtainUiMessage(ApiEndpoints.ApiMethod method, Object obj) { return obtainMessage(method, obj); }

    /**
     * The delay is in milliseconds; 0 queues the message behind whatever is already pending on the
     * main thread.
     */
    public void postMessage(Message msg, long delay) { handler.sendMessageDelayed(msg, delay); }
    public void sendMessage(Message msg, long delay) { postMessage(msg, delay); }
    public void sendResultMessage(Message msg, long delay) { postMessage(msg, delay); }
    public void sendUiMessage(Message msg, long delay) { postMessage(msg, delay); }
    public void postUiMessage(Message msg, long delay) { postMessage(msg, delay); }

    /** No usable login: the login screen replaces this one. */
    public void goToLogin() {
        // finish() follows, so Back from the login screen does not return here. Each alias below
        // does the same thing.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
    public void toLogin() { goToLogin(); }
    public void toLoginPage() { goToLogin(); }
    public void onLoginExpired() { goToLogin(); }
    public void handleNotLoggedIn() { goToLogin(); }
    public void onUserInfoMissing() { goToLogin(); }

    /**
     * The server refused the token: logs in again silently from the stored account (or the stored
     * WeChat openID and token); the result reaches the login-finished hook.
     */
    public void reLogin() {
        // Prefers a stored account login. The WeChat openID login is tried only when UserDao
        // returns no account request.
        LoginBean official = UserDao.getLoginRequest();
        if (official != null) {
            LoginManager.getInstance().loginAsync(OfficialLogin.class, official, new LoginCallback());
        } else {
            // Both branches report through a fresh LoginCallback, so the result is posted to the
            // handler before the hooks run.
            LoginManager.getInstance().loginAsync(WxOpenIdLogin.class, UserDao.getWxLoginRequest(), new LoginCallback());
        }
    }
    public void startLogin() { reLogin(); }
    public void onNeedLogin() { reLogin(); }

    /** Asks WeChat for an auth code; the answer comes back through WxLoginCallback. */
    public void requestWxLogin() {
        // Without WeChat installed, the failure is reported at once on the calling thread, with no
        // post. Code -9993 gives success false and AppUtils' WeChat-authorization error text.
        if (!NetUtils.isWxInstalled()) {
            ToastUtils.showToast("您还未安装微信客户端，请先安装微信！");
            onLoginResultPosted(-9993);
            return;
        }
        WxLoginCallback callback = new WxLoginCallback();
        callback.listener = new LoginResultCallback();
        // Replaces any handler already waiting in AppUtils.responseHandler, so only the latest
        // request gets WeChat's response.
        AppUtils.setResponseHandler(callback);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        TheApp.wxApi.sendReq(req);
    }

    public void openUserCenter() {
        startActivity(new Intent(this, UserActivity.class));
    }

    public void finishActivity() { finish(); }
    public void closeActivity() { finish(); }
    public void onExitScene() { finish(); }

    /** Runs the config fetch on a thread; the result comes back as onConfigResult. */
    public void fetchConfig() {
        ConfigFetcher fetcher = new ConfigFetcher();
        fetcher.listener = new ConfigCallback();
        // Each call starts a new thread with a fresh ConfigFetcher; two calls fetch twice.
        new Thread(new ConfigFetchRunnable(fetcher)).start();
    }

    /** Asks the update server for a newer version on a thread; the answer reaches VersionCheckCallback. */
    public void checkUpdate() {
        // checkListener lives on the UpgradeManager singleton, so a later checkUpdate from another
        // activity replaces this one.
        UpgradeManager.getInstance().checkListener = new VersionCheckCallback();
        new Thread(new UpgradeTask(UpgradeManager.getInstance())).start();
    }

    /**
     * Turns a status code into one call of each of the five login-finished hooks, in this order.
     * Code 0 gives (true, ""); 3001 gives (false, the token-expired text).
     */
    private void onLoginResultPosted(final int code) {
        final boolean success = AppUtils.isSuccess(code);
        final String message = AppUtils.errorText(code, "");
        onLoginFinished(success, message);
        loginFinishHandler(success, message);
        onResult(success, message);
        onLoadResult(success, message);
        onLoadState(success, message);
    }

    public class LoginCallback implements LoginListener {
        public void onLoginResult(final int code) {
            // The hooks run later on the main thread. A result still queued when onDestroy clears
            // the handler never reaches them.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLoginResultPosted(code);
                }
            });
        }
    }

    /**
     * Behaves exactly like LoginCallback; requestWxLogin sets it as the listener of the
     * WxLoginCallback.
     */
    public class LoginResultCallback extends LoginCallback { }

    public class ConfigCallback implements ConfigFetcher.ConfigListener {
        public void onConfigLoaded(JSONObject config) {
            // A null config is not parsed but is still reported, as onConfigResult(false).
            if (config != null) {
                ServerConfig.parseConfig(config);
            }
            // Not posted to the handler, so subclasses get this on whatever thread calls
            // onConfigLoaded, not the main thread.
            onConfigResult(config != null);
        }
    }

    /** A newer version (VERSION, DESCRIBE, PATH, FORCED_VERSION), or null: offers the update. */
    public class VersionCheckCallback implements UpgradeManager.CheckCallback {
        public void onCheckResult(final JSONObject version) {
            // Null means no newer version, so nothing is shown.
            if (version == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setTitle("发现新版本 v" + version.optString("VERSION"));
                    builder.setMessage(version.optString("DESCRIBE"));
                    builder.setPositiveButton("立即更新", new DownloadClickListener(BaseActivity.this, version.optString("PATH")));
                    // Below FORCED_VERSION (compared as UpgradeManager compares) the update can't be put off.
                    boolean forced = UpgradeManager.compareVersions("2.1.1", version.optString("FORCED_VERSION")) < 0;
                    // A forced update gets no "later" button, and setCancelable(false) below
                    // blocks Back and outside taps too. Only the download button is left.
                    if (!forced) {
                        builder.setNegativeButton("以后再说", null);
                    }
                    // setCancelable is applied to the dialog after show() returns, since the
                    // builder's show() creates the dialog.
                    builder.show().setCancelable(!forced);
                }
            });
        }
    }

    /** The update dialog's button: downloads the package with a progress dialog, then asks to install it. */
    public class DownloadClickListener implements DialogInterface.OnClickListener {
        public final BaseActivity activity;
        public final String path;
        public AlertDialog dialog;
        public ProgressBar progressBar;

        public DownloadClickListener(BaseActivity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        public void onClick(DialogInterface updateDialog, int which) {
            // The bar's maximum is 100, so onProgress values read as percent.
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("正在下载...");
            dialog = builder.setView(progressBar).show();
            dialog.setCancelable(false);
            final DownloadProgressCallback callback = new DownloadProgressCallback();
            // Registered before the download thread starts, so the first progress report already
            // finds this callback.
            UpgradeManager.getInstance().progressListener = callback;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocks this worker thread until the download ends; the UI thread keeps
                    // updating the bar meanwhile.
                    final File apk = UpgradeManager.runApkDownload(UpgradeManager.getInstance(), path);
                    if (apk == null) {
                        return; // UpgradeManager has closed the dialog and said why
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread, before the installer is launched.
                            new DismissTask(callback, "下载完成").run();
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            // Needed because the intent is started from the application context
                            // rather than an activity.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            TheApp.appContext.startActivity(install);
                        }
                    });
                }
            }).start();
        }

        /** The download's progress into the dialog (UpgradeManager.ProgressCallback). */
        public class DownloadProgressCallback implements UpgradeManager.ProgressCallback {
            /**
             * Exposes the enclosing listener, whose dialog and progressBar fields belong to this
             * one download.
             */
            public final DownloadClickListener owner = DownloadClickListener.this;

            public Activity getActivity() {
                return activity;
            }

            public void onProgress(final int progress) {
                // Progress can arrive from the download thread, so the bar is only touched inside
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }
        }
    }
}
