/*
 * Loop request that resolves a fixed host name and passes the address text, as resultStr of a new
 * RequestResult, to onHttpResult. When the name cannot be resolved, the stack trace is printed and
 * that round delivers no result.
 */
package app.scene;

import com.garvirex.epgamer.bean.BaseLoopRequest;

import app.http.HttpResultListener;
import app.http.RequestResult;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsLookupRequest extends BaseLoopRequest {

    public DnsLookupRequest(HttpResultListener listener) {
        super(listener);
    }

    @Override
    public void callRequest() {
        String hostAddress;

        try {
            String hostName = "api.game-service.example";
            InetAddress address = InetAddress.getByName(hostName);
            hostAddress = address.getHostAddress();

            RequestResult result = new RequestResult();
            result.resultStr = hostAddress;

            onHttpResult(result);

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }
}
