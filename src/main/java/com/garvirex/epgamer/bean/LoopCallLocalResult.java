/*
 * Carries the outcome of one request as a success flag, a re-login flag, an error code and an
 * error message. A new instance reports failure, no re-login, code 0 and an empty message until
 * the setters change it.
 */
package com.garvirex.epgamer.bean;

public class LoopCallLocalResult {

    public boolean isSuccess = false;//请求是否成功
    public boolean isNeedLogin = false;//是否需要重新登录

    public String errorMsg = "";
    public int errorCode = 0;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isNeedLogin() {
        return isNeedLogin;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setNeedLogin(boolean needLogin) {
        isNeedLogin = needLogin;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
