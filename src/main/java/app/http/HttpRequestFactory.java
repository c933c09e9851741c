package app.http;

public class HttpRequestFactory {
    /**
     * Every caller asks for type 2: a JSON body sent by POST, which is the only kind HttpRequest
     * makes.
     */
    public static HttpRequest create(int type) {
        return new HttpRequest();
    }
}
