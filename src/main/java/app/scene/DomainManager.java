/*
 * Singleton holding the DNS lookup request, its LoopScheduler and the listener for lookup results.
 * DomainResultListener accepts a result only when NetUtils.matchesPattern approves its text. It
 * then sets the scheduler interval to 20 * 1000 on the first accepted result and makes the text
 * the server host in ApiEndpoints.
 */
package app.scene;

import app.http.HttpResultListener;
import app.http.RequestResult;
import app.util.ApiEndpoints;
import app.util.LoopScheduler;
import app.util.NetUtils;

public class DomainManager {

    private final String tag = DomainManager.class.getSimpleName();

    public static DomainManager instance;
    public DnsLookupRequest dnsRequest;
    public LoopScheduler timer;
    /**
     * Makes setInterval run only for the first accepted result; later results only update the
     * host.
     */
    private boolean timerStarted = false;
    private boolean busy = false;
    public DomainResultListener resultListener;

    /**
     * 创建单例
     */
    public static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new DomainManager();
        }
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized boolean isBusy() {
        return this.busy;
    }

    public class DomainResultListener implements HttpResultListener {

        @Override
        public void onHttpResult(RequestResult result) {

            if (result != null) {

                if (NetUtils.matchesPattern(result.resultStr)) {
                    if (!timerStarted) {
                        timer.setInterval(20 * 1000);
                        timerStarted = true;
                    }

                    ApiEndpoints.setServerHost(result.resultStr);
                }
            }
        }

    }
}
