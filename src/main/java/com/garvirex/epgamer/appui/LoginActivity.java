/*
 * Login screen with one login button. A tap checks the network, shows a spinner and calls
 * requestWxLogin, and the result comes back through onLoginFinished. On success the login time is
 * saved, GameSceneActivity opens and this page is finished. On failure any error text is toasted.
 * The spinner is dismissed on either result or when the activity is destroyed.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirex.epgamer.qx.R;

import app.game.dialog.SpinnerLoadingDialog;
import app.localdb.dao.ConfigDao;
import app.util.NetUtils;
import app.util.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public TextView wxLoginButton;

    public SpinnerLoadingDialog loadingDialog;

    @Override
    public void onLoginFinished(boolean result, String errStr) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (result) {
            // The login time is stored before leaving the page, and the launch is marked with
            // SourceActivity "Login".
            ConfigDao.saveLoginTime(System.currentTimeMillis());

            Intent intent = new Intent(this, GameSceneActivity.class);
            intent.putExtra("SourceActivity", "Login");
            startActivity(intent);
            finishActivity();

            return;
        }

        // An empty errStr ends the failure path without a toast.
        if (!TextUtils.isEmpty(errStr)) {
            ToastUtils.showToast(errStr);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.third_login_wx) {
            // While offline, no spinner is shown and requestWxLogin is not called.
            if (!NetUtils.isNetworkAvailable()) {
                Toast.makeText(this, "网络不可用！", Toast.LENGTH_SHORT).show();
                return;
            }

            // A new dialog is created on each tap. The field holds only the latest one for
            // onLoginFinished and onDestroy to dismiss.
            loadingDialog = new SpinnerLoadingDialog(this, "", 0);
            loadingDialog.show();

            requestWxLogin();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onViewClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_third_login);
        // ensureUeId runs before the button is wired, so it comes before any login request.
        ConfigDao.ensureUeId();

        isLoginPage = true;

        wxLoginButton = findViewById(R.id.third_login_wx);
        wxLoginButton.setOnClickListener(this);
    }

    @Override
    public boolean shouldHideKeyboard() {
        return true;
    }

    @Override
    public boolean isFullScreenInput() {
        return true;
    }
}
