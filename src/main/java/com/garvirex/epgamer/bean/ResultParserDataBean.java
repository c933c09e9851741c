package com.garvirex.epgamer.bean;

/**
 * Parsed outcome of one request, handed to a UI handler: success flag, error text and an optional
 * payload of type T.
 */
public class ResultParserDataBean<T> {

    public boolean isSuccess = false;
    public String errorMsg = "";
    public T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
