/*
 * Runs one login at a time and hands its outcome to every caller that asked while it was running.
 * loginAsync starts a thread that calls startLogin. Under a shared lock, startLogin queues the
 * listener and, if no attempt is underway, instantiates the chosen LoginMethod and records its
 * login type. The reply reaches LoginHttpListener, which parses it, saves a success through
 * UserDao and gives the heartbeat client a request with token and user ID. It then calls
 * notifyListeners, which informs the queue, empties it and clears loggingIn.
 */
package app.login;

import c.b.k.AppUtils;

import com.garvirex.epgamer.appui.BaseActivity;
import com.garvirex.epgamer.bean.request.GeneralReqBean;
import com.garvirex.epgamer.bean.request.LoginBean;
import com.garvirex.epgamer.bean.response.LoginResBean;

import app.control.UdpHeartbeatClient;
import app.http.HttpResultListener;
import app.http.RequestResult;
import app.localdb.dao.UserDao;
import app.util.ApiEndpoints;
import app.util.JsonUtils;

import java.util.ArrayList;

public class LoginManager {

    private final String tag = LoginManager.class.getSimpleName();

    /**
     * Created lazily; createInstance is synchronized and re-checks for null, so concurrent first
     * calls still produce one object.
     */
    private static LoginManager instance;

    private ArrayList<LoginListener> listeners = new ArrayList<>();
    private Object lock = new Object();
    private boolean loggingIn = false;
    /**
     * Written each time a LoginMethod is instantiated and read by LoginHttpListener to decide how
     * a success is saved; it stays NONE only until an official or Wx method has been created.
     */
    private ApiEndpoints.LoginType loginType = ApiEndpoints.LoginType.NONE;

    public static synchronized void createInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    /**
     * Delivers the code to every queued listener, then empties the queue and clears loggingIn so
     * the next request starts a fresh attempt. A null listener is passed over; any other must be a
     * BaseActivity.LoginCallback or the cast throws.
     */
    private void notifyListeners(int errorCode) {

        synchronized (lock) {

            for (LoginListener l : listeners) {
                if (l != null) {
                    ((BaseActivity.LoginCallback) l).onLoginResult(errorCode);
                }
            }

            listeners.clear();
            setLoggingIn(false);
        }
    }

    private void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
    }

    private void startLogin(Class<? extends LoginMethod> method, LoginBean loginInfo, LoginListener listener) {
        synchronized (lock) {
            // The listener is queued before the busy check, so a caller arriving while an attempt
            // runs still receives that attempt's result instead of starting a second one.
            listeners.add(listener);
            if (loggingIn) return;

            setLoggingIn(true);

            // A null loginInfo ends the attempt at once: every queued listener gets -9991 and
            // loggingIn is reset.
            if (loginInfo == null) {
                notifyListeners(-9991);
                return;
            }

            try {
                // Reflection builds a fresh instance of the requested class, so it needs a public
                // no-argument constructor; any failure here lands in the catch and reports -9998.
                LoginMethod loginMethod = (LoginMethod) Class.forName(method.getName()).newInstance();

                //记录登录方式
                if (loginMethod instanceof OfficialLogin) {
                    loginType = ApiEndpoints.LoginType.Official_Login;
                } else if (loginMethod instanceof WxCodeLogin || loginMethod instanceof WxOpenIdLogin) {
                    loginType = ApiEndpoints.LoginType.WeiXin_Login;
                }

                //开始登录
                loginMethod.login(loginInfo, new LoginHttpListener(loginInfo));

            } catch (Exception e) {
                e.printStackTrace();

                notifyListeners(-9998);
            }
        }
    }

    public void loginAsync(final Class<? extends LoginMethod> method, final LoginBean loginInfo, final LoginListener listener) {
        new Thread() {
            @Override
            public void run() {
                startLogin(method, loginInfo, listener);
                super.run();
            }
        }.start();
    }

    private class LoginHttpListener implements HttpResultListener {

        LoginBean loginBean;

        LoginHttpListener(LoginBean loginBean) {
            this.loginBean = loginBean;
        }

        @Override
        public void onHttpResult(RequestResult result) {

            int errorCode;
            // Only a result that AppUtils.isRequestOk accepts is parsed, and any other gives
            // -9999; an unparsable body gives -9998, and a status that isSuccess rejects is passed
            // on as parsed.
            if (AppUtils.isRequestOk(result)) {
                LoginResBean bean = JsonUtils.fromJson(result.resultStr, LoginResBean.class);
                errorCode = bean != null ? AppUtils.parseStatus(bean.getStatus()) : -9998;
                if (bean != null && AppUtils.isSuccess(errorCode)) {
                    //保存登录结果，并更新请求参数
                    GeneralReqBean general = new GeneralReqBean();
                    general.setToken(bean.getToken());

                    // The user ID for later requests comes from the reply's openID for the Wx type
                    // and from the submitted LoginBean for the official one.
                    if (loginType == ApiEndpoints.LoginType.WeiXin_Login) {
                        UserDao.saveLoginResult(loginBean, bean, ApiEndpoints.LoginType.WeiXin_Login);
                        general.setUserID(bean.getOpenID());

                    } else if (loginType == ApiEndpoints.LoginType.Official_Login) {
                        UserDao.saveLoginResult(loginBean, bean, ApiEndpoints.LoginType.Official_Login);
                        general.setUserID(loginBean.getUserID());

                    } else {
                        // With no recorded login type nothing is saved and the code becomes -9991;
                        // the heartbeat request below is still replaced, carrying only the token.
                        errorCode = -9991;
                    }

                    UdpHeartbeatClient.getInstance().setRequest(general);
                }

            } else {
                errorCode = -9999;
            }

            notifyListeners(errorCode);
        }
    }
}
