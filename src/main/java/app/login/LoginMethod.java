/*
 * Strategy that LoginManager instantiates by class to send one login request.
 */
package app.login;

import com.garvirex.epgamer.bean.request.LoginBean;

import app.http.HttpResultListener;

public interface LoginMethod {
    void login(LoginBean param, HttpResultListener listener);
}
