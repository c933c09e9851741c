package app.http;

/**
 * Outcome of one HTTP post: retSuccess is true only when the server answered with a 2xx status;
 * resultStr holds the response body (null when nothing was read).
 */
public class RequestResult {
    public boolean retSuccess = false;
    public String resultStr;

    public RequestResult() {
    }
}
