package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a JSON body to a full URL. postSync blocks the calling thread; postAsync (called post,
 * request and send by some callers) runs the same post on a worker thread and hands the result to
 * the listener on that thread, so listeners re-post to their own Handlers. HTTPS goes through
 * HttpsURLConnection with the JVM's default trust store.
 */
public class HttpRequest {
    private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "http-worker");
        thread.setDaemon(true);
        return thread;
    });

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * retSuccess is false on any IO failure (bad URL, no connection, timeout) and on a non-2xx
     * status; the body of an error reply is still kept in resultStr.
     */
    public RequestResult postSync(String url, String json) {
        RequestResult result = new RequestResult();
        HttpURLConnection conn = null;
        try {
            byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            result.resultStr = in == null ? null : readAll(in);
            result.retSuccess = code >= 200 && code < 300;
        } catch (IOException | RuntimeException e) {
            result.retSuccess = false;
        } finally {
            if (conn != null) conn.disconnect();
        }
        return result;
    }

    public void postAsync(final String url, final String json, final HttpResultListener listener) {
        workers.execute(() -> {
            RequestResult result = postSync(url, json);
            if (listener != null) listener.onHttpResult(result);
        });
    }

    public void post(String url, String json, HttpResultListener listener) {
        postAsync(url, json, listener);
    }

    public void request(String url, String json, HttpResultListener listener) {
        postAsync(url, json, listener);
    }

    public void send(String url, String json, HttpResultListener listener) {
        postAsync(url, json, listener);
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
