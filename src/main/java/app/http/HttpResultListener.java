package app.http;

/**
 * Receives the result of an asynchronous post, on the worker thread that ran it.
 */
public interface HttpResultListener {
    void onHttpResult(RequestResult result);
}
