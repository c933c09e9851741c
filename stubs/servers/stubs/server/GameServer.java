/*
 * Stand-in for the game server: not the real service, a plain HTTPS server on 127.0.0.1:30001 that
 * answers the POST JSON paths the app calls (user, pay, scene, sign-in, welfare, rescue, racing m1,
 * tank m3 and tank store) from a small in-memory state (GameState). Its certificate sits in
 * stubs/servers/game-server.p12 (PKCS12, password "changeit"), which is also the JVM's trust store
 * for the tests and the start. Tests drive it through the control methods below.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 30001;
    /** The status of a request whose token is unknown or revoked (c.b.k.AppUtils.TOKEN_INVALID: log in again). */
    public static final int TOKEN_INVALID = GameState.TOKEN_INVALID;
    public static final String KEY_STORE = "stubs/servers/game-server.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static GameServer running;

    /** Phase lengths in milliseconds; tests shorten them. reset() restores the defaults. */
    public static final class Timing {
        /** Mode 2's arranging phase (gameFlag 0); the start countdown of modes 1 and 2 (racingState 2, gameFlag 2). */
        public volatile long prepareMs, countdownMs;
        /** Racing (mode 1): the Ready window after VS; the Over state's hold before Idle. */
        public volatile long readyMs, overMs;
        /** Round length of modes 2 and 3; 0 = the scene's limitTime in minutes. */
        public volatile long playMs;
        /** Base lap time; each driver's laps run 90..130 % of it (pace from user and car). */
        public volatile long lapMs;
        /** The tank round's robot hits each enemy tank this often (blood falls over time). */
        public volatile long tankHitMs;

        void defaults() {
            prepareMs = 3000; countdownMs = 5000; readyMs = 30000; overMs = 10000;
            playMs = 0; lapMs = 20000; tankHitMs = 20000;
        }
    }

    public final Timing timing = new Timing();
    private volatile GameState state;
    private final Map<String, List<String>> received = new HashMap<>();

    private GameServer() throws Exception {
        timing.defaults();
        state = new GameState(timing);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keyStorePath()))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** The key store: -Dstubs.server.keystore, else the trust store when it is this file, else KEY_STORE. */
    private static String keyStorePath() {
        String trust = System.getProperty("javax.net.ssl.trustStore", "");
        return System.getProperty("stubs.server.keystore", trust.endsWith("game-server.p12") ? trust : KEY_STORE);
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized GameServer start() {
        if (running == null) {
            try {
                running = new GameServer();
            } catch (Exception e) {
                throw new IllegalStateException("game server stand-in failed to start on " + PORT, e);
            }
        }
        return running;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        JsonObject answer;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (received) {
                List<String> bodies = received.computeIfAbsent(path, k -> new ArrayList<>());
                bodies.add(body);
                if (bodies.size() > 500) bodies.remove(0);
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
                answer = GameState.fail(405, "POST only");
            } else {
                JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                answer = state.answer(path, req, System.currentTimeMillis());
                if (answer == null) {
                    code = 404;
                    answer = GameState.fail(404, "no such path: " + path);
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            answer = GameState.fail(400, String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- control API for tests ----

    /** Back to the seeded state (users test/rival, scenes 1001..1006), default timing, empty request log. */
    public void reset() {
        timing.defaults();
        state = new GameState(timing);
        synchronized (received) {
            received.clear();
        }
    }

    /** Every token issued so far stops working (status TOKEN_INVALID); wxlogin2 still accepts them as lasttoken. */
    public void revokeTokens() {
        state.edit(s -> s.tokens.clear());
    }

    /** The last 500 bodies received on a path, oldest first. */
    public List<String> received(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
        }
    }

    public void addUser(String userID, String password, String nickName, int coins) {
        state.edit(s -> s.addUser(userID, password, nickName, coins));
    }

    public void setCoins(String userID, int coins) {
        state.edit(s -> s.user(userID).coins = coins);
    }

    public int coins(String userID) {
        return state.read(s -> s.user(userID).coins);
    }

    /** The user's valid token, or null. */
    public String token(String userID) {
        return state.tokenOf(userID);
    }

    public void setSceneOpened(String sceneId, boolean opened) {
        state.edit(s -> s.scene(sceneId).opened = opened ? 1 : 0);
    }

    public void setMinPlayers(String sceneId, int minPlayers) {
        state.edit(s -> s.scene(sceneId).minPlayers = minPlayers);
    }

    public void setRacing(String sceneId, int racingType, int racingLaps, int racingTimeout) {
        state.edit(s -> {
            GameState.Scene sc = s.scene(sceneId);
            sc.racingType = racingType;
            sc.racingLaps = racingLaps;
            sc.racingTimeout = racingTimeout;
        });
    }

    /** An offline car answers 4002 to lockChannel. */
    public void setCarOnline(String vin, boolean online) {
        state.edit(s -> s.car(vin).online = online);
    }

    /** Has userID (e.g. "rival") hold the car, as if it had locked it: others get 4001. */
    public void lockCar(String vin, String userID) {
        state.edit(s -> s.lockFor(vin, userID));
    }

    /** A hit the car reports in the scene's running tank round; "bot" names the robot tank. */
    public void tankHit(String sceneId, String fromUserID, String toUserID, int bulletType) {
        state.edit(s -> s.tankHit(sceneId, fromUserID, toUserID, bulletType));
    }

    /** Marks an order paid and credits its coins (the WeChat stand-in itself never pays). */
    public void payOrder(String tradeNo) {
        state.edit(s -> s.payOrder(tradeNo));
    }
}
