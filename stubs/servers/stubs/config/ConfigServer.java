/*
 * Stand-in for the config server (http://config.example:9909): serves the car-service config that
 * ConfigFetcher loads at start and ServerConfig parses. The ports it names are those the stand-in
 * car (stubs.device) listens on. Tests can make it fail to exercise the retry path.
 */
package stubs.config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ConfigServer {
    public static final int PORT = 9909;
    public static final String CONFIG_PATH = "/HiPlay/001/PS001002.txt";

    private static ConfigServer instance;

    private final HttpServer server;
    /** While true every request is answered 503. */
    public volatile boolean failing;
    public volatile int requests;

    private ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized ConfigServer start() throws IOException {
        if (instance == null) {
            instance = new ConfigServer();
        }
        instance.failing = false;
        return instance;
    }

    public static String configJson() {
        return "{\"cnf_spec_select\":\"qx_local\",\"qx_local\":{"
                + "\"MTU\":1000,\"audio_enabled\":0,\"overLook_enabled\":1,\"shareLook_enabled\":0,"
                + "\"speed_params\":\"2,0.38,0.55,0.88\","
                + "\"cm_server\":\"127.0.0.1:8889\",\"report_server\":\"127.0.0.1:20001\","
                + "\"video_server\":\"127.0.0.1:8891\",\"video_BCD_server\":\"127.0.0.1:8888:1\","
                + "\"video_BCB_server\":\"127.0.0.1:8887\"}}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests++;
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int code;
        if (failing) {
            code = 503;
            body = "unavailable".getBytes(StandardCharsets.UTF_8);
        } else if (CONFIG_PATH.equals(path)) {
            code = 200;
            body = configJson().getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
