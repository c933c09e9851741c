/*
 * Signs a user in or registers a new account from one screen that switches between the two forms.
 * A submit click validates the fields and shows a loading dialog. In login mode it then hands a
 * LoginBean to LoginManager's official login, whose outcome arrives in onResult. In register mode
 * it posts a RegisterBean as JSON to the registration path, and RegisterCallback turns the reply
 * into a message for handleResponse. The loginMode flag is shared by the toggle, validation and
 * submit code, and registerBean is kept between submit and reply; success in either path records
 * the login time and opens the game scene.
 */
package com.garvirex.epgamer.appui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.LoginBean;
import com.garvirex.epgamer.bean.request.RegisterBean;
import com.garvirex.epgamer.bean.response.LoginResBean;
import com.garvirex.epgamer.qx.R;

import app.game.dialog.SpinnerLoadingDialog;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.login.LoginManager;
import app.login.OfficialLogin;
import app.localdb.dao.ConfigDao;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.ApiEndpoints.ApiMethod;
import app.util.JsonUtils;

import java.util.regex.Pattern;

public class LoginOfficialActivity extends BaseActivity implements View.OnClickListener {
    public final String TAG = LoginOfficialActivity.class.getSimpleName();

    public SpinnerLoadingDialog loadingDialog; //登录和注册期间显示的Loading对话框
    /**
     * Set only when a registration is submitted; handleResponse reads it to copy the nickname into
     * the response and to save the account, and treats null as an error.
     */
    public RegisterBean registerBean;

    public boolean loginMode = true; //运行状态下，标识用户是想登录还是注册，默认为登录
    public LinearLayout passLayout; //用于控制整体显示状态
    public LinearLayout registerLayout; //用于控制整体显示状态
    public TextView hintText;
    public TextView titleText;
    public TextView switchText; //切换登录注册的跳转按钮
    public TextView errorHint;
    public Button commitButton; //登录或注册的提交按钮
    public EditText usernameEdit;
    public EditText passEdit;
    public EditText registerPassEdit;
    public EditText registerPassConfirmEdit;
    public EditText nicknameEdit;

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public boolean shouldHideKeyboard() {
        return true;
    }

    @Override
    public boolean isFullScreenInput() {
        return true;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onTitleClick(View v) {

    }

    @Override
    public void onResult(boolean success, String message) {
        loadingDialog.dismiss();
        if (success) {
            openGameScene();
        } else {
            if (!TextUtils.isEmpty(message)) {
                showError(true, message);
            }
        }
    }

    @Override
    public void handleResponse(Message msg) {
        loadingDialog.dismiss();
        //本界面中类型应该只有注册
        if (msg.what == ApiMethod.User_Register.ordinal()) {
            RequestResult requestResult = (RequestResult) msg.obj;
            String errorMsg = "";

            // Stays -9999 when the request failed or the body did not parse, so it matches none of
            // the named codes 1, 2 or 5001 below.
            int retStatus = -9999;
            LoginResBean loginResBean = null;
            if (AppUtils.isRequestOk(requestResult)) {
                //这里暂时用LoginResBean，貌似LoginResBean也满足注册的返回格式要求
                loginResBean = JsonUtils.fromJson(requestResult.resultStr, LoginResBean.class);
                if (loginResBean != null) {
                    retStatus = AppUtils.parseStatus(loginResBean.getStatus());
                }
            }

            if (AppUtils.isSuccess(retStatus)) { //注册成功
                errorMsg = "";
            } else if (retStatus == 1 || retStatus == 5001) { //表示用户名已经存在
                errorMsg = "对不起，此用户用户名已经被占用！";
            } else if (retStatus == 2) {
                errorMsg = "发生未知错误注册失败，请稍后重试！";
            } else {
                //未知问题
                errorMsg = AppUtils.errorText(retStatus, "请稍后重试！");
            }

            // Checked after the status so that a missing registerBean overrides even a success
            // status, since the save step below needs it.
            if (registerBean == null) {
                errorMsg = "发生未知错误！";
            }

            if (TextUtils.isEmpty(errorMsg)) {
                // Copies the nickname entered at registration into the response before both are
                // saved under the official login type.
                loginResBean.setNickName(registerBean.getNickName());
                UserDao.saveLoginResult(registerBean, loginResBean, ApiEndpoints.LoginType.Official_Login);
                //登录成功 //自动进入游戏界面
                openGameScene();
            } else {
                showError(true, errorMsg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_commit_btn: {
                if (checkCommitContent()) {
                    showError(false, "");
                    // A new dialog is created for each submit. onResult or handleResponse
                    // dismisses it, or onDestroy if the screen goes first.
                    loadingDialog = new SpinnerLoadingDialog(LoginOfficialActivity.this, "", 0);
                    loadingDialog.show();

                    // The flag set by the toggle button decides which fields are read; in login
                    // mode the registration fields are ignored, and the reverse.
                    if (loginMode) {
                        //登录
                        String id = usernameEdit.getText().toString();
                        String pass = passEdit.getText().toString();
                        LoginBean loginBean = new LoginBean();
                        loginBean.setUserID(id);
                        loginBean.setUserPassword(pass);
                        //直接调用官方登录
                        LoginManager.getInstance().loginAsync(OfficialLogin.class, loginBean, new LoginResultCallback());
                    } else {
                        //注册
                        String id = usernameEdit.getText().toString();
                        String pass = registerPassEdit.getText().toString();
                        String nickname = nicknameEdit.getText().toString();
                        // Kept in the field rather than a local so handleResponse can save it when
                        // the asynchronous reply comes back.
                        registerBean = new RegisterBean();
                        registerBean.setNickName(nickname);
                        registerBean.setUserID(id);
                        registerBean.setUserPassword(pass);
                        String post = JsonUtils.toJson(registerBean);
                        // 注册接口地址
                        HttpRequestFactory.create(2).request(app.text.builder.outline.StringBuilders.toUrl(new StringBuilder(), "/user/reg"),
                                post, new RegisterCallback(ApiMethod.User_Register));
                    }
                }
            }
            break;
            case R.id.go_login_or_register: {
                // Each branch flips every label, which password block is visible, and then the
                // flag; the text already typed into the fields is left as it was, so switching
                // back keeps earlier input.
                if (loginMode) {
                    usernameEdit.setHint(R.string.login_username_reg);
                    registerLayout.setVisibility(View.VISIBLE);
                    passLayout.setVisibility(View.GONE);
                    titleText.setText(R.string.register_top_title);
                    hintText.setText(R.string.existing_account_hint);
                    switchText.setText(R.string.go_login);
                    commitButton.setText(R.string.register);
                    loginMode = false;
                } else {
                    usernameEdit.setHint(R.string.login_username);
                    registerLayout.setVisibility(View.GONE);
                    passLayout.setVisibility(View.VISIBLE);
                    titleText.setText(R.string.login_top_title);
                    hintText.setText(R.string.no_account_hint);
                    switchText.setText(R.string.go_register);
                    commitButton.setText(R.string.login);
                    loginMode = true;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Compiles the pattern on each call and requires the whole text to match, not just a part of
     * it.
     */
    public boolean matchesPattern(String text, String pattern) {
        return Pattern.compile(pattern).matcher(text).matches();
    }

    /**
     * Checks the fields of the current mode in order and stops at the first failure, showing its
     * message; returns true only when every check passes.
     */
    private boolean checkCommitContent() {
        if (loginMode) {
            String username = usernameEdit.getText().toString();
            String pass = passEdit.getText().toString();
            if (username.length() <= 0) {
                showError(true, "用户名不能为空");
                return false;
            }

            if (pass.length() <= 0) {
                showError(true, "密码不能为空");
                return false;
            }

        } else {
            String username = usernameEdit.getText().toString();
            if (username.length() < 8) {
                showError(true, "用户名需要长度在8-20之间");
                return false;
            }

            String nickName = nicknameEdit.getText().toString();
            if (TextUtils.isEmpty(nickName)) {
                showError(true, "请输入昵称");
                return false;
            }

            String pass1 = registerPassEdit.getText().toString();
            String pass2 = registerPassConfirmEdit.getText().toString();
            if (pass1.length() < 8) {
                showError(true, "密码需要长度在8-16之间");
                return false;
            }

            // The two lookaheads reject a password made only of digits or only of letters, then 8
            // to 16 letters or digits must fill the whole string: 12345678 and abcdefgh fail,
            // abcd1234 passes, abc_1234 fails on the underscore, and a password longer than 16
            // characters is caught here rather than by the length check above.
            String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";// 8-16位，须同时包含数字和字母
            if (!matchesPattern(pass1, regex)) {
                showError(true, "密码需要数字和字母组合");
                return false;
            }

            if (pass1.length() == 0) {
                showError(true, "请输入密码！");
                return false;
            }

            if (pass2.length() == 0) {
                showError(true, "请输入确认密码！");
                return false;
            }

            // Compared last, after both passwords are known to be non-empty and the first has the
            // required form.
            if (!pass1.equals(pass2)) {
                showError(true, "两次输入的密码不一致，请改正后重试！");
                return false;
            }
        }
        return true;
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the hint keeps its space and the layout does not
     * shift as errors come and go.
     */
    public final void showError(boolean show, String hint) {
        if (show) {
            errorHint.setVisibility(View.VISIBLE);
            errorHint.setText(hint);
        } else {
            errorHint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ConfigDao.ensureUeId();
        // Starts in login mode; the toggle in onClick relies on this, since its first press
        // switches to registration.
        loginMode = true;
        switchText = findViewById(R.id.go_login_or_register);
        switchText.setOnClickListener(this);
        passLayout = findViewById(R.id.login_pass_layout);
        registerLayout = findViewById(R.id.register_layout);
        hintText = findViewById(R.id.hint_login_or_register);
        titleText = findViewById(R.id.login_top_title);
        commitButton = findViewById(R.id.login_commit_btn);
        commitButton.setOnClickListener(this);
        usernameEdit = findViewById(R.id.login_username_edit);
        passEdit = findViewById(R.id.login_pass_edit);
        registerPassEdit = findViewById(R.id.register_pass_edit);
        registerPassConfirmEdit = findViewById(R.id.register_pass_confirm_edit);
        nicknameEdit = findViewById(R.id.register_nickname_edit);
        errorHint = findViewById(R.id.login_error_hint);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the screen closes before a reply arrives.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public final void openGameScene() {
        // Records the login time first, then starts the game scene and closes this screen through
        // closeActivity.
        ConfigDao.saveLoginTime(System.currentTimeMillis());
        Intent intent = new Intent(LoginOfficialActivity.this, GameSceneActivity.class);
        intent.putExtra("SourceActivity", "Login");
        startActivity(intent);
        closeActivity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        //获取InputMethodManager，隐藏软键盘
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Carries the request type so the posted message can be matched in handleResponse.
     */
    public class RegisterCallback implements HttpResultListener {
        public ApiMethod requestType;

        public RegisterCallback(ApiMethod requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onHttpResult(RequestResult requestResult) {
            Message msg = obtainResultMessage(requestType, requestResult);
            sendResultMessage(msg, 0L);
        }
    }
}
