/*
 * Collects a feedback category, title and content and posts them to "/user/submitUserFeedback".
 * submitFeedback checks the content, shows a spinner and sends the request.
 * FeedbackResponseCallback forwards the result as a message to handleResponse, which toasts the
 * outcome and clears the form on success. When the stored token is missing or the login check
 * fails, the user goes through toLogin or reLogin, and onLoginFinished either resubmits or
 * dismisses the spinner. LengthLimitWatcher caps the content at 240 chars and keeps the counter
 * text current.
 */
package com.garvirex.epgamer.appui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.request.ComFeedbackBean;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.response.UserAccountResBean;
import com.garvirex.epgamer.customview.MultiLineChooseLayout;
import com.garvirex.epgamer.qx.R;

import app.game.dialog.SpinnerLoadingDialog;
import app.http.HttpRequestFactory;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;
import app.util.ToastUtils;

import app.text.builder.outline.StringBuilders;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback Activity
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * Its selected index picks from categories, so both must hold the same four entries in the
     * same order.
     */
    public MultiLineChooseLayout categoryLayout;
    public TextView feedbackLengthText;
    public EditText feedbackTitle;
    public EditText feedbackContent;
    public SpinnerLoadingDialog loadingDialog;

    /**
     * Filled in onCreate before it is handed to categoryLayout. The chosen string is sent as the
     * feedback type.
     */
    public List<String> categories = new ArrayList<String>();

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
        return "意见反馈";
    }

    /**
     * After a successful login, the pending feedback is submitted again. On failure, message holds
     * the text to show, and it is shown only if not empty.
     */
    @Override
    public void onLoginFinished(boolean success, String message) {
        if (success) {
            submitFeedback();
        } else {
            dismissLoading();
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showToast(message);
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.feedback_commit) {
// submit feedback
            submitFeedback();
        }
    }

    /**
     * Content is required and must be at least 10 chars long (String length). The title is not
     * checked. The spinner is shown before the request, and only handleResponse, onLoginFinished,
     * onDestroy or the next submit dismiss it.
     */
    public final void submitFeedback() {
        String commitTip = "";
        boolean bAllowCommit = false;
        // Example: 9 chars gives the at-least-10 toast and 10 chars passes. Spaces count, because
        // the text is not trimmed.
        if (TextUtils.isEmpty(feedbackContent.getText().toString())) {
            commitTip = "请输入反馈内容！";
        } else if (feedbackContent.getText().toString().length() < 10) {
            commitTip = "反馈内容需不少于10个字！";
        } else {
            bAllowCommit = true;
        }

        if (bAllowCommit) {
            // Shown before the login check. On the toLogin path it stays up until onLoginFinished
            // or onDestroy dismisses it. One still up from an earlier submit (resent after a
            // re-login) is dismissed first, as only the latest one is kept.
            dismissLoading();
            loadingDialog = new SpinnerLoadingDialog(this, "", 0);
            loadingDialog.show();

            GeneralReqBean tokenBean = UserDao.getGeneralRequest();
            if (tokenBean == null) {
                toLogin();
                return;
            }

            ComFeedbackBean feedbackBean = new ComFeedbackBean(tokenBean);
            feedbackBean.setTitle(feedbackTitle.getText().toString());
            feedbackBean.setContent(feedbackContent.getText().toString());

            int typeIndex = categoryLayout.getSelectedIndex();
            // getSelectedIndex must be in the range 0 to 3 here. onCreate selects 0, so there is a
            // value before the user picks one.
            feedbackBean.setType(categories.get(typeIndex));

            String requestStr = JsonUtils.toJson(feedbackBean);
            HttpRequestFactory.create(2)
                .post(StringBuilders.toUrl(new StringBuilder(), "/user/submitUserFeedback"), requestStr,
                    new FeedbackResponseCallback());
        } else {
            ToastUtils.showToast(commitTip);
        }
    }

    @Override
    public void handleResponse(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what == ApiEndpoints.ApiMethod.UserFeedback.ordinal()) {
            RequestResult result = (RequestResult) msg.obj;
            // -9999 means the request failed and -9998 means the body did not parse. Both go
            // through AppUtils.isLoginValid and AppUtils.errorText(status, ...).
            int status = -9999;
            if (AppUtils.isRequestOk(result)) {
                UserAccountResBean userAccountResBean = JsonUtils
                    .fromJson(result.resultStr, UserAccountResBean.class);
                if (userAccountResBean != null) {
                    status = AppUtils.parseStatus(userAccountResBean.getStatus());
                } else {
                    status = -9998;
                }
            }

            if (AppUtils.isLoginValid(status)) {
                // The spinner is dismissed only on this branch. On reLogin it stays until
                // onLoginFinished resubmits or dismisses it.
                dismissLoading();
                String errorStr = AppUtils.errorText(status, "");
                if (!TextUtils.isEmpty(errorStr)) {
                    ToastUtils.showToast(AppUtils.errorText(status, "请稍后重试！"));
                } else {
                    ToastUtils.showToast("提交成功！感谢您的支持！");
                    if (feedbackTitle != null) {
                        feedbackTitle.setText("");
                    }
                    if (feedbackContent != null) {
                        // Clearing the content fires LengthLimitWatcher, which resets the counter
                        // to 0/240. The selected category is kept.
                        feedbackContent.setText("");
                    }
                }
            } else {
                reLogin();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        categories.add("功能建议");
        categories.add("车辆问题");
        categories.add("APP问题");
        categories.add("其他问题");

        initBaseViews();

        categoryLayout = findViewById(R.id.flowLayout);
        categoryLayout.setList(categories);
// default: first item
        categoryLayout.setSelectedIndex(0);

        // One limit feeds both the counter text and the watcher, so the two stay in step.
        int totalLength = 240;
        feedbackLengthText = findViewById(R.id.feedback_length_text);
        feedbackLengthText.setText("0/" + totalLength);

        feedbackTitle = findViewById(R.id.feedback_title);
        feedbackContent = findViewById(R.id.feedback_content);
        feedbackContent.addTextChangedListener(
            new LengthLimitWatcher(feedbackContent, totalLength));

        Button commitButton = findViewById(R.id.feedback_commit);
        // The activity is the click listener, and onViewClick matches this button's id.
        commitButton.setOnClickListener(this);
    }

    /**
     * Updates the counter on every edit and cuts text past maxLength. The cut calls setText from
     * inside afterTextChanged, which runs the watcher again with exactly maxLength chars, so the
     * nesting stops there. Example with 240: pasting up to 250 chars shows 250/240, then the cut
     * runs and the nested call shows 240/240, with the caret at the end.
     */
    public class LengthLimitWatcher implements TextWatcher {
        public LengthLimitWatcher(EditText text, int maxLength) {
            editText = text;
            this.maxLength = maxLength;
        }

        public EditText editText;
        public int maxLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            feedbackLengthText.setText(s.length() + "/" + maxLength);
            if (s.length() > maxLength) {
                editText.setText(s.subSequence(0, maxLength));
                Selection.setSelection(editText.getText(), maxLength);
            }
        }
    }

    /**
     * Checks for null and isShowing, so it can run before any submit, twice in a row, or after the
     * dialog is gone.
     */
    public final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public boolean isFullScreenInput() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a spinner left up by a pending request or login so it does not outlive the
        // activity.
        dismissLoading();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here. On ACTION_DOWN the keyboard is
        // hidden from the focused view's window, and both focus checks guard the getWindowToken
        // call.
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN &&
            getCurrentFocus() != null &&
            getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Posts each submit's result under UserFeedback, the value handleResponse checks.
     */
    public class FeedbackResponseCallback implements HttpResultListener {
        @Override
        public void onHttpResult(RequestResult result) {
            sendMessage(
                createMessage(ApiEndpoints.ApiMethod.UserFeedback, result), 0L);
        }
    }
}
