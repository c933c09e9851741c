package com.garvirex.epgamer.bean;

/**
 * Parsed outcome of one request, handed to a UI handler: success flag and error text.
 */
public class ResultParserDataBean<T> {

    public boolean isSuccess = false;
    public String errorMsg = "";

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
