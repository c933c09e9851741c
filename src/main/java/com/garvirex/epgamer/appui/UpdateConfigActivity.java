/*
 * Startup screen that checks privacy consent, then runs a configuration update behind a timed
 * progress bar and opens the next screen. Without consent, a dialog with agreement and privacy
 * links is shown and nothing starts. With consent, the analytics SDK is set up and startUpdate
 * starts a DomainManager DNS loop plus a once-per-second tick chain on the handler. handleMessage
 * moves the bar forward and calls fetchConfig once. On the config result it opens the game or
 * login screen, or arms tap-to-retry. startUpdate and handleMessage share the progress, polling
 * and fetchStarted fields.
 */
package com.garvirex.epgamer.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import c.b.k.AppUtils;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.qx.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.message.UpdateAgreementSpan;
import app.message.UpdatePrivacySpan;
import app.message.UpdateDeclineClick;
import app.message.UpdateAcceptClick;
import app.scene.DomainManager;
import app.scene.DnsLookupRequest;
import app.localdb.TableName;
import app.util.AppConstants;
import app.util.LoopScheduler;
import app.util.NetUtils;

public class UpdateConfigActivity extends BaseActivity
{
    /**
     * These five overrides give a page with loading enabled, not full screen, no title bar, no
     * back button and no title text.
     */
    @Override
    public boolean isLoadingEnabled()
    {
        return true;
    }

    @Override
    public boolean isFullScreen()
    {
        return false;
    }

    @Override
    public boolean isTitleVisible()
    {
        return false;
    }

    @Override
    public boolean shouldShowBack()
    {
        return false;
    }

    @Override
    public String getPageTitle()
    {
        return null;
    }

    public RelativeLayout layoutRoot;
    public ProgressBar progressBar;
    public TextView hintText;
    /**
     * Percent shown on the bar: it starts at 10, rises by 10 per tick and holds at 90 until the
     * config result arrives.
     */
    public int progress = 10;
    public boolean polling = false;
    /**
     * Guards fetchConfig so it runs once per update run, even though ticks keep arriving after
     * progress passes 30.
     */
    public boolean fetchStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_config);

        progressBar = findViewById(R.id.update_config_progress_bar);
        hintText = findViewById(R.id.update_config_hint);
        layoutRoot = findViewById(R.id.update_config_layout);

        // Consent is the "_i" preference; without it nothing starts, and setCancelable(false)
        // keeps back presses and outside taps from dismissing the dialog.
        if(!isPrivacyAccepted())
        {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // The custom layout is set after show, so it replaces the content the dialog installs
            // when shown.
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if(window != null)
            {
                window.setContentView(R.layout.privacy_dialog);
                window.setGravity(Gravity.CENTER);
                TextView contentTxt = window.findViewById(R.id.tv_content);
                TextView tvCancel = window.findViewById(R.id.tv_cancel);
                TextView tvAgree = window.findViewById(R.id.tv_agree);
                String content = "    感谢您信任并使用" + getString(R.string.app_name) +
                        "！本公司非常重视您的个人信息和隐私保护。\n" +
                                "    为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《用户协议》和《隐私政策》内的所有条款，尤其是：\n" +
                                " 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款；\n" +
                                " 2.约定我们的限制责任、免责条款；\n" +
                                "您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务！";
                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                spannableString.append(content);
                // Each link covers six characters, one bracketed title: the first 《 starts the
                // agreement title and the last 《 starts the privacy title, so the text must hold
                // exactly these two titles in this order.
                int index = content.indexOf("《");
                spannableString.setSpan(new UpdateAgreementSpan(this), index, index + 6, 0);
                index = content.lastIndexOf("《");
                spannableString.setSpan(new UpdatePrivacySpan(this), index, index + 6, 0);
                contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
                contentTxt.setText(spannableString, TextView.BufferType.SPANNABLE);
                tvCancel.setOnClickListener(new UpdateDeclineClick(this, dialog));
                tvAgree.setOnClickListener(new UpdateAcceptClick(this, dialog));
            }
        }
        else {
            initSdkAndUpdate();
        }
    }

    public static void callInitSdkAndUpdate(UpdateConfigActivity activity) {
        activity.initSdkAndUpdate();
    }

    public final void initSdkAndUpdate() {
        // Analytics is initialised only here, after consent is known, and the update starts right
        // after.
        UMConfigure.init(TheApp.appContext, "YOUR_UMENG_APP_KEY", AppConstants.CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        startUpdate();
    }

    @Override
    public void onViewClick(View view)
    {
        if(view.getId() == R.id.update_config_layout)
        {
            startUpdate();
        }
    }

    public final void startUpdate()
    {
        // The DomainManager singleton is created on first use, and its DNS loop starts only when
        // it is not busy, so a retry during a lookup does not start a second loop.
        if (DomainManager.instance == null) {
            DomainManager.ensureInstance();
        }
        DomainManager domainManager = DomainManager.instance;
        if (!domainManager.isBusy()) {
            domainManager.setBusy(true);
            domainManager.resultListener = domainManager.new DomainResultListener();
            domainManager.dnsRequest = new DnsLookupRequest(domainManager.resultListener);
            domainManager.timer = new LoopScheduler(2000);
            domainManager.timer.addRequest(domainManager.dnsRequest);
            domainManager.timer.startLoop();
        }
        // Resets state so a retry behaves like a first run. fetchStarted=false lets fetchConfig
        // run again, and the root click listener is removed so taps during the update don't
        // restart it. A tick still queued from the failed run is dropped, so one tick chain runs.
        polling = true;
        fetchStarted = false;
        layoutRoot.setOnClickListener(null);
        progress = 10;
        progressBar.setProgress(progress);
        handler.removeMessages(-1);
        // The first tick comes after one second; from 10 the second tick reaches 30 and calls
        // fetchConfig, about two seconds in.
        handler.sendEmptyMessageDelayed(-1, 1000);
        hintText.setText("更新配置中...");
    }

    @Override
    public void onLoadResult(boolean success, String jsonString)
    {

    }

    @Override
    public void onConfigResult(boolean success)
    {
        // The result goes out as a -2 message carrying the boolean, so handleMessage handles it in
        // order with the ticks.
        handler.sendMessage(handler.obtainMessage(-2, success));
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == -1)
        {
            // Trace: ticks raise 10, 20, … 80, 90; the tick that reaches 90 still schedules one
            // more, which finds 90 and schedules nothing, so the bar waits at 90.
            if (progress < 90)
            {
                progress += 10;
                progressBar.setProgress(progress);
                if (polling) {
                    handler.sendEmptyMessageDelayed(-1, 1000);
                }
            }
            if ((progress >= 30) && (!fetchStarted))
            {
                fetchStarted = true;
                fetchConfig();
            }
        }
        else if (msg.what == -2)
        {
            boolean hasResult = (boolean)msg.obj;
            // Stops the tick chain; a tick already queued runs once more but does not reschedule.
            polling = false;
            if (hasResult)
            {
                Class<?> nextActivityClass;
                // A null cursor counts as no stored user.
                Cursor cursor = AppUtils.query(TableName.User.name(), null, null, null, null);
                boolean hasUser;
                if (cursor != null)
                {
                    hasUser = cursor.getCount() > 0;
                    cursor.close();
                }
                else {
                    hasUser = false;
                }
                // The game screen needs a stored user row, a valid login and consent; if any is
                // missing the user goes to login. finish takes this screen off the back stack.
                nextActivityClass = (hasUser && NetUtils.isLoggedIn() && isPrivacyAccepted()) ? GameSceneActivity.class : LoginActivity.class;
                startActivity(new Intent(this, nextActivityClass));
                finish();
            }
            else
            {
                // With the root listener back, a tap reaches onViewClick, which runs startUpdate
                // again.
                layoutRoot.setOnClickListener(this);
                if(hintText != null)
                {
                    hintText.setText("配置更新失败，点击屏幕重试");
                }
            }
        }
    }

    public final boolean isPrivacyAccepted() {
        // Defaults to false, so a fresh install sees the consent dialog.
        return TheApp.appContext.getSharedPreferences("eggamer", Context.MODE_PRIVATE).getBoolean("_i", false);
    }
}
