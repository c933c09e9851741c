/*
 * Stand-in for the game server: its in-memory state (users and tokens, scenes, cars and their locks,
 * coins, plans, orders, cost records, sign-in, feedback, game records) and the answer to each path,
 * computed from the request and that state. Rounds run over wall-clock time and advance lazily
 * whenever a request touches them: racing (m1: VS -> Ready -> countdown -> racing -> over countdown
 * -> over, laps from each driver's pace), the competitive round (mode 2: arranging -> countdown ->
 * playing -> over) and the tank round (m3: blood, hits, messages, purchases, result).
 * Status codes: 0 success; 3001 token unknown or revoked; 2 registration data missing; 5001 name
 * taken; 5002 wrong user or password; 5003 WeChat code refused; 4001 car taken; 4002 car offline or
 * unknown; 5010 coins out; 6001 refused by a game rule (msg says why).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GameState {
    static final int TOKEN_INVALID = 3001, REG_BAD = 2, NAME_TAKEN = 5001, BAD_LOGIN = 5002, WX_BAD = 5003,
            CAR_TAKEN = 4001, CAR_OFFLINE = 4002, NO_COINS = 5010, REFUSED = 6001;
    static final String NO_COINS_MSG = "您的余额不足，继续体验请进行充值！";
    static final int READY = 1, COUNTDOWN = 2, RACING = 3, OVER_COUNTDOWN = 4, OVER = 5;
    static final int[] POINTS = {10, 8, 6, 5, 4, 3, 2, 1};
    static final Pattern WX_CODE = Pattern.compile("code-(.+)-\\d+");

    static final class User {
        final String id, openid;
        final long created;
        String password, nick, head = "", scene = "", signDay = "", m2 = "";
        int coins, streak, score, rescues;
        boolean welfare;
        final Set<String> issued = new LinkedHashSet<>();
        final Map<String, Long> invOk = new HashMap<>();
        Car car; Session session; Cost cost;

        User(String id, String password, String nick, String openid, int coins, long created) {
            this.id = id; this.password = password; this.nick = nick; this.openid = openid; this.coins = coins; this.created = created;
        }
    }

    static final class Car {
        final String vin, channelNo, model; final int type, camp; final Scene scene;
        int volt = 11800;
        boolean online = true;
        User holder;

        Car(Scene scene, String vin, String channelNo, int type, int camp) {
            this.scene = scene; this.vin = vin; this.channelNo = channelNo; this.type = type; this.camp = camp;
            model = type == 8 ? "TANK_T90" : type == 3 ? "ARRMA_SENTON" : type == 4 ? "CLIMB_X" : "MTS_T3";
        }
    }

    static final class Scene {
        final String id, name, area;
        final int gameMode, eagle;
        final List<Car> cars = new ArrayList<>();
        String depict, rule, invCode = "", causeMsg = "";
        int ticket, limitTime, state = 1, opened = 1, minPlayers = 1, speedLevel, checkInvCode,
                racingType, racingLaps = 5, racingTimeout = 10;
        Race race; Round round; Battle battle;

        Scene(String id, String name, int gameMode, int ticket, int limitTime, int eagle) {
            this.id = id; this.name = name; this.gameMode = gameMode; this.ticket = ticket;
            this.limitTime = limitTime; this.eagle = eagle; area = "场地" + id;
            depict = name; rule = name + "：入场" + ticket + "金币，每局" + limitTime + "分钟。";
        }
    }

    /** One driver's timed laps from t0: practice (gameId "", no cap) or a race (cap = racingLaps). */
    static final class Session {
        final User u; final Car car; final String gameId; final long t0; final int cap;
        int done;
        long doneMs;
        final List<Long> laps = new ArrayList<>();

        Session(User u, Car car, String gameId, long t0, int cap) { this.u = u; this.car = car; this.gameId = gameId; this.t0 = t0; this.cap = cap; }
    }

    static final class Lap {
        final User u; final String sceneId, gameId, model; final long ms, end;

        Lap(Session s) { u = s.u; sceneId = s.car.scene.id; gameId = s.gameId; model = s.car.model; ms = s.laps.get(s.done - 1); end = s.t0 + s.doneMs; }
    }

    static final class Race {
        final String gameId; final Scene sc;
        int state = READY;
        long until, start, end;
        final Set<User> ready = new LinkedHashSet<>();
        final List<Session> runs = new ArrayList<>();
        final Map<User, Integer> points = new HashMap<>();

        Race(String gameId, Scene sc, long until) { this.gameId = gameId; this.sc = sc; this.until = until; }
    }

    static final class Round {
        final String gameId; final Scene sc; final long start, end;
        final Map<User, Car> players = new LinkedHashMap<>();
        final Map<User, Integer> reward = new HashMap<>();
        final Map<User, Integer> rescues = new HashMap<>();
        User winner; boolean settled;

        Round(String gameId, Scene sc, long start, long end) { this.gameId = gameId; this.sc = sc; this.start = start; this.end = end; }
    }

    static final class Tank {
        final User u; final String name; final Car car; final int camp;
        int role, blood = 100, shells = 50, heats = 5, damaged, destroyed, buys;
        long nextHit; boolean over, paid;
        final ArrayDeque<Object[]> events = new ArrayDeque<>();

        Tank(User u, String name, Car car, int camp) { this.u = u; this.name = name; this.car = car; this.camp = camp; }
    }

    static final class Battle {
        final String gameId; final Scene sc; final long start, end;
        final Map<String, Tank> tanks = new LinkedHashMap<>();
        final List<JsonObject> msgs = new ArrayList<>();
        boolean over;

        Battle(String gameId, Scene sc, long start, long end) { this.gameId = gameId; this.sc = sc; this.start = start; this.end = end; }
    }

    static final class Cost { final User u; final Car car; final long start; long end; Cost(User u, Car car, long start) { this.u = u; this.car = car; this.start = start; } }

    static final class Order { final String tradeNo; final User u; final String[] plan; final long created; long paidAt; Order(String t, User u, String[] p, long c) { tradeNo = t; this.u = u; plan = p; created = c; } }

    /** A finished game as /gameScene/getHistoryGameRecord lists it; details carry "userId". */
    static final class Rec { final JsonObject game; final List<User> users = new ArrayList<>(); Rec(JsonObject game) { this.game = game; } }

    interface Route { JsonObject run(User u, JsonObject r); }

    interface SceneRoute { JsonObject run(User u, Scene sc, JsonObject r); }

    /** A route for the request's scene (its sceneId); an unknown scene is refused. */
    private Route sc(SceneRoute f) {
        return (u, r) -> {
            Scene sc = scenes.get(s(r, "sceneId"));
            return sc == null ? fail(REFUSED, "场次不存在") : f.run(u, sc, r);
        };
    }

    private final GameServer.Timing timing;
    private final Map<String, Route> routes = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Scene> scenes = new LinkedHashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, Race> races = new HashMap<>();
    final Map<String, Round> rounds = new HashMap<>();
    final Map<String, Battle> battles = new HashMap<>();
    final List<Lap> lapLog = new ArrayList<>();
    final List<Cost> costs = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<Rec> records = new ArrayList<>();
    final Set<String> usedCodes = new HashSet<>();
    /** planId, class, rechargeCode, description, fee in fen, coins. */
    final String[][] plans = {
            {"P001", "体验套餐", "", "6元购买60金币", "600", "60"},
            {"P002", "标准套餐", "", "30元购买330金币", "3000", "330"},
            {"P003", "豪华套餐", "月卡", "98元购买1200金币", "9800", "1200"}};
    final String[][] notices = {
            {"", "", "公告", "欢迎来到遥控赛车场！每日签到可领取金币。"},
            {"", "坦克大战", "活动", "坦克大战击毁对手可获得金币奖励！"}};
    private long now, seq = 1000, msgSeq;

    GameState(GameServer.Timing timing) {
        this.timing = timing;
        now = System.currentTimeMillis();
        addUser("test", "123456", "测试玩家", 1000);
        addUser("rival", "123456", "对手", 1000);
        Scene s = scene(new Scene("1001", "自由驾驶场", 0, 10, 10, 5001), 1, 3, 4);
        s = scene(new Scene("1002", "竞速计时赛", 1, 20, 10, 5002), 1, 1);
        s.racingType = 1; s.racingLaps = 3; s.racingTimeout = 20; s.speedLevel = 1;
        s = scene(new Scene("1003", "多人对抗赛", 2, 30, 5, 5003), 1, 1);
        s.minPlayers = 2;
        scene(new Scene("1004", "坦克大战", 3, 30, 3, 5004), 8, 8, 8);
        s = scene(new Scene("1005", "VIP体验场", 1, 10, 10, 5005), 1);
        s.checkInvCode = 1; s.invCode = "8888";
        s = scene(new Scene("1006", "越野挑战场", 0, 10, 10, 5006), 3);
        s.opened = 0; s.causeMsg = "场地维护中..."; s.cars.get(0).online = false;

        Route noToken = (u, r) -> null;
        routes.put("/user/login", noToken);
        routes.put("/user/reg", noToken);
        routes.put("/user/wxlogin", noToken);
        routes.put("/user/wxlogin2", noToken);
        routes.put("/user/getCarList", (u, r) -> ok("cars", carsJson(new ArrayList<>(cars.values()))));
        routes.put("/user/getAccountData", (u, r) -> ok("hgcoin", u.coins, "timeEnd", fmt(u.created + 365L * 86400000, "yyyy-MM-dd"),
                "remainingTime", String.valueOf(u.coins / 10), "userID", u.id, "nickName", u.nick));
        routes.put("/user/lockChannel", this::lockChannel);
        routes.put("/user/getUserInfo", (u, r) -> ok("data", obj("nickname", u.nick, "headImgUrl", u.head)));
        routes.put("/user/getSysAppNotice", this::notices);
        routes.put("/user/submitUserFeedback", this::feedback);
        routes.put("/user/getPlanList", this::planList);
        routes.put("/user/getPayRecords", this::payRecords);
        routes.put("/user/getCostRecords", this::costRecords);
        routes.put("/pay/submitOrder", this::submitOrder);
        routes.put("/pay/queryOrder", this::queryOrder);
        routes.put("/gameScene/getGameScenes", (u, r) -> {
            JsonArray a = new JsonArray();
            for (Scene sc : scenes.values()) a.add(sceneJson(sc));
            return ok("data", a);
        });
        routes.put("/gameScene/getSceneInfo", sc(this::sceneInfo));
        routes.put("/gameScene/enterScene", sc(this::enterScene));
        routes.put("/gameScene/quitScene", this::quitScene);
        routes.put("/gameScene/getGameCountdown", sc(this::countdown));
        routes.put("/gameScene/getGameRecordDetail", this::roundResult);
        routes.put("/gameScene/againGame", this::againGame);
        routes.put("/gameScene/getUserGameDivision", (u, r) -> ok("divisionId", 1 + Math.min(4, wins(u) / 3)));
        routes.put("/gameScene/getHistoryGameRecord", this::history);
        routes.put("/signIn/querySignInResult", (u, r) -> ok("data", obj("signinFlag", day(r).equals(u.signDay) ? 1 : 0)));
        routes.put("/signIn/signIn", this::signIn);
        routes.put("/welfare/getHGCoin", this::welfare);
        routes.put("/racingCar/rescue", this::rescue);
        routes.put("/m1/m1checkInvCode", sc(this::checkInvCode));
        routes.put("/m1/m1getRacingState", sc(this::racingState));
        routes.put("/m1/m1sendVS", this::sendVS);
        routes.put("/m1/m1sendReady", this::sendReady);
        routes.put("/m1/m1sendLapTimerReset", this::lapReset);
        routes.put("/m1/m1gameOver", (u, r) -> {
            if (u.car != null && u.car.scene.id.equals(s(r, "sceneId"))) release(u);
            return ok();
        });
        routes.put("/m1/m1getCurrRoundData", this::currRound);
        routes.put("/m1/m1getOnTrackUsers", sc(this::m1OnTrack));
        routes.put("/m1/m1getSectionRoundData", sc(this::sectionRounds));
        routes.put("/m1/m1getTrackLapTime", sc(this::trackLapTime));
        routes.put("/m3/m3getGameId", this::m3GameId);
        routes.put("/m3/m3getGameData", this::m3GameData);
        routes.put("/m3/m3getGameRecordDetail", this::m3Result);
        routes.put("/m3/m3gameOver", sc(this::m3GameOver));
        routes.put("/m3/m3AgainGame", this::m3Again);
        routes.put("/m3/m3getOnTrackUsers", sc(this::m3OnTrack));
        routes.put("/m3/m3TankMsg", sc(this::tankMsg));
        routes.put("/gameStore/tank/purchaseBlood", sc((u, sc, r) -> purchase(u, sc, r, true)));
        routes.put("/gameStore/tank/purchaseBullet", sc((u, sc, r) -> purchase(u, sc, r, false)));
    }

    private Scene scene(Scene s, int... carTypes) {
        scenes.put(s.id, s);
        for (int i = 0; i < carTypes.length; i++) {
            int k = cars.size() + 1;
            Car c = new Car(s, String.format("PC%03d%03d", Integer.parseInt(s.id) - 1000, i + 1),
                    String.format("HC%06d:%d,HiPlay:%d", 4000 + k, 4000 + k, 1000 + k), carTypes[i], i % 2);
            s.cars.add(c);
            cars.put(c.vin, c);
        }
        return s;
    }

    // ---- entry and control ----

    synchronized JsonObject answer(String path, JsonObject r, long at) {
        now = at;
        Route route = routes.get(path);
        if (route == null) return null;
        switch (path) {
            case "/user/login": {
                User u = users.get(s(r, "userID"));
                if (u == null || u.password == null || !u.password.equals(s(r, "userPassword")))
                    return fail(BAD_LOGIN, "用户名或密码错误！");
                return loginAnswer(u);
            }
            case "/user/reg": {
                String id = s(r, "userID"), pw = s(r, "userPassword"), nick = s(r, "nickName");
                if (id.isEmpty() || pw.isEmpty()) return fail(REG_BAD, "注册信息不完整");
                if (users.containsKey(id)) return fail(NAME_TAKEN, "对不起，此用户用户名已经被占用！");
                addUser(id, pw, nick.isEmpty() ? id : nick, 0);
                return loginAnswer(users.get(id));
            }
            case "/user/wxlogin": {
                String code = s(r, "code");
                if (code.isEmpty() || !usedCodes.add(code)) return fail(WX_BAD, "微信授权失败，请重试！");
                Matcher m = WX_CODE.matcher(code);
                String name = m.matches() ? m.group(1) : Integer.toHexString(code.hashCode());
                String openid = "wx-" + name;
                if (!users.containsKey(openid)) users.put(openid, new User(openid, null, "微信用户" + name, openid, 0, now));
                return loginAnswer(users.get(openid));
            }
            case "/user/wxlogin2": {
                User u = users.get(s(r, "openid"));
                if (u == null || u.openid.isEmpty() || !u.issued.contains(s(r, "lasttoken")))
                    return fail(TOKEN_INVALID, "登录已失效，请重新登录！");
                return loginAnswer(u);
            }
            default:
                User u = tokens.get(s(r, "token"));
                if (u == null) {
                    JsonObject f = fail(TOKEN_INVALID, "登录已失效，请重新登录！");
                    if (path.equals("/pay/submitOrder")) {
                        f.addProperty("return_code", "FAIL");
                        f.addProperty("return_msg", "登录已失效，请重新登录！");
                    }
                    return f;
                }
                return route.run(u, r);
        }
    }

    synchronized void edit(Consumer<GameState> change) {
        now = System.currentTimeMillis();
        change.accept(this);
    }

    synchronized <T> T read(java.util.function.Function<GameState, T> query) {
        now = System.currentTimeMillis();
        return query.apply(this);
    }

    synchronized String tokenOf(String userID) {
        String last = null;
        for (String t : user(userID).issued) if (tokens.containsKey(t)) last = t;
        return last;
    }

    void addUser(String id, String password, String nick, int coins) {
        users.put(id, new User(id, password, nick, "", coins, now));
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) throw new IllegalArgumentException("no user " + id);
        return u;
    }

    Scene scene(String id) {
        Scene s = scenes.get(id);
        if (s == null) throw new IllegalArgumentException("no scene " + id);
        return s;
    }

    Car car(String vin) {
        Car c = cars.get(vin);
        if (c == null) throw new IllegalArgumentException("no car " + vin);
        return c;
    }

    void lockFor(String vin, String userID) {
        Car c = car(vin);
        if (c.holder != null) release(c.holder);
        lock(c, user(userID), false);
    }

    void tankHit(String sceneId, String fromId, String toId, int bulletType) {
        Scene sc = scene(sceneId);
        tickBattle(sc);
        Battle b = sc.battle;
        if (b == null || b.over) throw new IllegalStateException("no tank round running in " + sceneId);
        Tank from = b.tanks.get(fromId), to = b.tanks.get(toId);
        if (from == null || to == null) throw new IllegalArgumentException("no tank " + fromId + " or " + toId);
        if (to.blood > 0 && !to.over) hit(b, from, to, bulletType, now);
        tickBattle(sc);
    }

    void payOrder(String tradeNo) {
        for (Order o : orders)
            if (o.tradeNo.equals(tradeNo) && o.paidAt == 0) {
                o.paidAt = now;
                o.u.coins += Integer.parseInt(o.plan[5]);
            }
    }

    // ---- users, cars, orders, records ----

    private JsonObject loginAnswer(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        u.issued.add(token);
        return ok("token", token, "nickName", u.nick, "openid", u.openid, "profileImgUrl", u.head);
    }

    private JsonObject lockChannel(User u, JsonObject r) {
        Car c = byChannel(s(r, "channelNo"));
        if (c == null || !c.online) return fail(CAR_OFFLINE, "车辆已离线，请刷新后重试！");
        if (c.holder != null && c.holder != u) return fail(CAR_TAKEN, "车辆已被占用，请刷新后重试！");
        if (c.holder == u) return ok();
        if (u.coins < c.scene.ticket) return fail(NO_COINS, NO_COINS_MSG);
        lock(c, u, true);
        return ok();
    }

    private void lock(Car c, User u, boolean charge) {
        release(u);
        if (charge) u.coins -= c.scene.ticket;
        c.holder = u;
        u.car = c;
        u.m2 = "";
        u.cost = new Cost(u, c, now);
        costs.add(u.cost);
        if (c.scene.gameMode == 1) startPractice(u, now);
    }

    private void release(User u) {
        Car c = u.car;
        if (c == null) return;
        if (u.session != null) sync(u.session, now);
        u.session = null;
        if (u.cost != null) u.cost.end = now;
        u.cost = null;
        Battle b = c.scene.battle;
        Tank t = b == null ? null : b.tanks.get(u.id);
        if (t != null && !t.over) quitTank(b, t);
        c.holder = null;
        u.car = null;
    }

    private Car byChannel(String channelNo) {
        for (Car c : cars.values()) if (c.channelNo.equals(channelNo) || c.vin.equals(channelNo)) return c;
        return null;
    }

    private List<User> holders(Scene sc) {
        List<User> l = new ArrayList<>();
        for (Car c : sc.cars) if (c.holder != null) l.add(c.holder);
        return l;
    }

    private JsonArray carsJson(List<Car> list) {
        JsonArray a = new JsonArray();
        for (Car c : list) {
            JsonArray xy = new JsonArray();
            xy.add(c.scene.cars.indexOf(c) * 1.5f);
            xy.add(0f);
            a.add(obj("vin", c.vin, "channelNo", c.channelNo, "channelState", c.holder != null ? "1" : c.online ? "0" : "2",
                    "area", c.scene.area, "race", c.scene.name, "coordinates", xy, "power", String.valueOf(c.volt),
                    "addition", "Volt:" + c.volt + ",Resv:-1,Enc:-1,CarModel:" + c.model + ",CarType:" + c.type
                            + ",CarActiveArea:0,CarPowerType:3",
                    "nickName", c.holder == null ? "" : c.holder.nick, "vipLevel", c.scene.checkInvCode != 0 ? 1 : 0,
                    "carImgUrl", "", "camp", c.camp));
        }
        return a;
    }

    private JsonObject notices(User u, JsonObject r) {
        JsonArray a = new JsonArray();
        String area = s(r, "area"), race = s(r, "race");
        for (String[] n : notices)
            if ((area.isEmpty() || n[0].isEmpty() || n[0].equals(area)) && (race.isEmpty() || n[1].isEmpty() || n[1].equals(race)))
                a.add(obj("area", n[0], "race", n[1], "title", n[2], "notice", n[3], "createTime", fmt(now, "yyyy-MM-dd HH:mm:ss")));
        return ok("data", a);
    }

    private JsonObject feedback(User u, JsonObject r) {
        if (s(r, "content").trim().isEmpty()) return fail(REG_BAD, "反馈内容不能为空");
        feedback.add(obj("userID", u.id, "title", s(r, "title"), "content", s(r, "content"), "type", s(r, "type"),
                "time", fmt(now, "yyyy-MM-dd HH:mm:ss")));
        return ok();
    }

    private JsonObject planList(User u, JsonObject r) {
        JsonArray a = new JsonArray();
        for (String[] p : plans) a.add(obj("planId", p[0], "class", p[1], "rechargeCode", p[2], "description", p[3]));
        return ok("plans", a);
    }

    private JsonObject payRecords(User u, JsonObject r) {
        JsonArray a = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.u == u) a.add(obj("class", o.plan[1], "rechargeCode", o.plan[2], "description", o.plan[3], "tradeNo", o.tradeNo,
                    "time_end", String.valueOf(o.paidAt != 0 ? o.paidAt : o.created), "result_code", o.paidAt != 0 ? 1 : 0));
        }
        return ok("records", a);
    }

    private JsonObject costRecords(User u, JsonObject r) {
        long since = now - 86400000L * n(r, "costDays", 30);
        JsonArray a = new JsonArray();
        for (int i = costs.size() - 1; i >= 0; i--) {
            Cost c = costs.get(i);
            long end = c.end != 0 ? c.end : now;
            if (c.u == u && c.start >= since)
                a.add(obj("timeStart", fmt(c.start, "yyyyMMddHHmmss"), "vin", c.car.vin, "costMins",
                        String.valueOf(Math.max(1, (end - c.start + 59999) / 60000)), "area", c.car.scene.area, "race", c.car.scene.name));
        }
        return ok("records", a);
    }

    private JsonObject submitOrder(User u, JsonObject r) {
        String[] plan = null;
        for (String[] p : plans) if (p[0].equals(s(r, "planId"))) plan = p;
        String refusal = plan == null ? "套餐不存在" : !"WEIXIN".equals(s(r, "payment")) ? "暂不支持该支付方式" : null;
        if (refusal != null) return obj("status", String.valueOf(REFUSED), "msg", refusal, "return_code", "FAIL", "return_msg", refusal);
        Order o = new Order(fmt(now, "yyyyMMddHHmmss") + (++seq), u, plan, now);
        orders.add(o);
        String appid = "wxstandin0000001", partner = "1900000001", prepay = "wx" + o.tradeNo,
                nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16), stamp = String.valueOf(now / 1000);
        String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                + "&prepayid=" + prepay + "&timestamp=" + stamp + "&key=stand-in-key");
        return obj("status", "0", "msg", "ok", "return_code", "SUCCESS", "return_msg", "OK", "from", "server",
                "tradeNo", o.tradeNo, "result_code", "SUCCESS", "appid", appid, "partnerid", partner, "prepayid", prepay,
                "packageStr", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp, "sign", sign);
    }

    private JsonObject queryOrder(User u, JsonObject r) {
        for (Order o : orders)
            if (o.u == u && o.tradeNo.equals(s(r, "tradeNo")))
                return ok("tradeNo", o.tradeNo, "result_code", o.paidAt != 0 ? "SUCCESS" : "NOTPAY",
                        "transaction_id", o.paidAt != 0 ? "42" + o.tradeNo : "", "total_fee", o.plan[4],
                        "time_end", o.paidAt != 0 ? String.valueOf(o.paidAt) : "");
        return fail(REFUSED, "订单不存在");
    }

    private JsonObject sceneJson(Scene sc) {
        JsonArray eagles = new JsonArray();
        eagles.add(obj("name", sc.name + "鹰眼", "channelNo", sc.eagle));
        int online = 0;
        for (User x : users.values()) if (x.scene.equals(sc.id)) online++;
        tickRound(sc);
        return obj("id", sc.id, "name", sc.name, "depict", sc.depict, "imgUrl", "", "rule", sc.rule, "ticket", sc.ticket,
                "limitTime", sc.limitTime, "state", sc.gameMode == 2 && sc.round != null && !sc.round.settled ? 2 : sc.state,
                "onlineUserNum", online, "carNum", sc.cars.size(), "eagleEyes", eagles, "minPlayers", sc.minPlayers,
                "opened", sc.opened, "speedLevel", sc.speedLevel, "causeMsg", sc.causeMsg, "gameMode", sc.gameMode,
                "checkInvCode", sc.checkInvCode, "racingType", sc.racingType, "racingLaps", sc.racingLaps,
                "racingTimeout", sc.racingTimeout, "boxId", "BOX" + sc.id);
    }

    private JsonObject sceneInfo(User u, Scene sc, JsonObject r) {
        JsonObject j = sceneJson(sc);
        return ok("data", obj("state", j.get("state"), "onlineUserNum", j.get("onlineUserNum"), "gameMode", sc.gameMode,
                "cars", carsJson(sc.cars), "eagleEyes", j.get("eagleEyes")));
    }

    private JsonObject enterScene(User u, Scene sc, JsonObject r) {
        if (sc.opened == 0) return fail(REFUSED, sc.causeMsg.isEmpty() ? "场次未开放" : sc.causeMsg);
        Long checked = u.invOk.get(sc.id);
        if (sc.checkInvCode != 0 && (checked == null || now - checked > 3600000)) return fail(REFUSED, "请先输入邀请码");
        u.scene = sc.id;
        return ok();
    }

    private JsonObject quitScene(User u, JsonObject r) {
        String id = s(r, "sceneId");
        if (u.car != null && u.car.scene.id.equals(id)) release(u);
        if (u.scene.equals(id)) u.scene = "";
        return ok();
    }

    private JsonObject checkInvCode(User u, Scene sc, JsonObject r) {
        if (sc.checkInvCode != 0 && !sc.invCode.equals(s(r, "invCode"))) return fail(REFUSED, "邀请码错误，请重新输入");
        u.invOk.put(sc.id, now);
        return ok();
    }

    private JsonObject welfare(User u, JsonObject r) {
        if (u.welfare) return obj("status", String.valueOf(REFUSED), "msg", "新手奖励已领取", "hgCoin", 0, "remainNum", 0);
        u.welfare = true;
        u.coins += 500;
        return ok("hgCoin", 500, "remainNum", 0);
    }

    private JsonObject signIn(User u, JsonObject r) {
        String day = day(r);
        if (day.equals(u.signDay)) return fail(REFUSED, "今天已经签过了，明天再来吧！");
        String yesterday = LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        u.streak = yesterday.equals(u.signDay) ? Math.min(7, u.streak + 1) : 1;
        u.signDay = day;
        u.coins += 10 * u.streak;
        return ok("reward", 10 * u.streak, "adLink", "");
    }

    private String day(JsonObject r) {
        String t = s(r, "signInTime");
        return t.matches("\\d{8}.*") ? t.substring(0, 8) : fmt(now, "yyyyMMdd");
    }

    private JsonObject rescue(User u, JsonObject r) {
        Car c = u.car;
        if (c == null || !(c.vin.equals(s(r, "vin")) || c.channelNo.equals(s(r, "channelNo")))) return fail(REFUSED, "您没有驾驶该车辆");
        u.rescues++;
        Round rd = rounds.get(u.m2);
        if (rd != null && !rd.settled) rd.rescues.merge(u, 1, Integer::sum);
        return ok();
    }

    private int wins(User u) {
        int w = 0;
        for (Rec rec : records)
            for (JsonElement d : rec.game.getAsJsonArray("gameRecordDetails"))
                if (d.getAsJsonObject().get("userId").getAsString().equals(u.id) && d.getAsJsonObject().get("winner").getAsInt() == 1) w++;
        return w;
    }

    private JsonObject history(User u, JsonObject r) {
        long from = parse(s(r, "beginTime"), 0), to = parse(s(r, "endTime"), Long.MAX_VALUE);
        JsonArray a = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            Rec rec = records.get(i);
            long begin = parse(rec.game.get("beginTime").getAsString(), 0);
            if (rec.users.contains(u) && begin >= from && begin <= to) a.add(rec.game);
        }
        return ok("data", a);
    }

    private void record(String gameId, Scene sc, long begin, long end, List<User> who, List<Car> carsUsed, int[] winner, int[] reward) {
        JsonArray details = new JsonArray();
        String b = fmt(begin, "yyyy-MM-dd HH:mm:ss"), e = fmt(end, "yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < who.size(); i++)
            details.add(obj("gameId", gameId, "beginTime", b, "endTime", e, "userId", who.get(i).id, "nickName", who.get(i).nick,
                    "vin", carsUsed.get(i).vin, "channelNo", carsUsed.get(i).channelNo, "playtime", Math.max(1, (end - begin + 59999) / 60000),
                    "winner", winner[i], "reward", reward[i]));
        Rec rec = new Rec(obj("gameId", gameId, "beginTime", b, "endTime", e, "sceneId", sc.id, "sceneName", sc.name,
                "ticket", sc.ticket, "gameRecordDetails", details));
        rec.users.addAll(who);
        records.add(rec);
    }

    // ---- racing (m1) ----

    private Scene myScene(User u, JsonObject r) {
        Scene sc = scenes.get(s(r, "sceneId"));
        return sc != null && u.car != null && u.car.scene == sc ? sc : null;
    }

    private void startPractice(User u, long at) {
        u.session = new Session(u, u.car, "", at + timing.lapMs / 5, Integer.MAX_VALUE);
    }

    /** Lap n of a session: 90..130 % of the base lap, from the driver's pace and the lap number. */
    private long lapLen(Session s, int n) {
        int pace = Math.floorMod((s.u.id + s.car.vin).hashCode(), 20);
        return timing.lapMs * (90 + pace + (n * 7) % 11) / 100;
    }

    /** Records the laps the session has completed by time t. */
    private void sync(Session s, long t) {
        while (s.done < s.cap) {
            long d = lapLen(s, s.done + 1);
            if (s.t0 + s.doneMs + d > t) break;
            s.done++;
            s.doneMs += d;
            s.laps.add(d);
            lapLog.add(new Lap(s));
        }
    }

    private void tickRace(Scene sc) {
        for (Race rc = sc.race; rc != null && sc.race == rc; ) {
            int before = rc.state;
            if (rc.state == READY) {
                List<User> drivers = holders(sc);
                rc.ready.retainAll(drivers);
                boolean enough = rc.ready.size() >= Math.max(1, sc.minPlayers);
                if (now >= rc.until || (enough && rc.ready.containsAll(drivers))) {
                    if (!enough) {
                        sc.race = null;
                        break;
                    }
                    rc.state = COUNTDOWN;
                    rc.until = Math.min(now, rc.until) + timing.countdownMs;
                }
            } else if (rc.state == COUNTDOWN && now >= rc.until) {
                rc.state = RACING;
                rc.start = rc.until;
                for (User d : rc.ready) {
                    if (d.car == null || d.car.scene != sc) continue;
                    if (d.session != null) sync(d.session, rc.start);
                    d.session = new Session(d, d.car, rc.gameId, rc.start, sc.racingLaps);
                    rc.runs.add(d.session);
                }
            } else if (rc.state == RACING || rc.state == OVER_COUNTDOWN) {
                long first = Long.MAX_VALUE, t = rc.state == RACING ? now : Math.min(now, rc.until);
                boolean allDone = true;
                for (Session s : rc.runs) {
                    sync(s, t);
                    if (s.done >= s.cap) first = Math.min(first, s.t0 + s.doneMs);
                    else if (s.u.session == s) allDone = false;
                }
                if (rc.state == RACING && first != Long.MAX_VALUE && !allDone) {
                    rc.state = OVER_COUNTDOWN;
                    rc.until = first + sc.racingTimeout * 1000L;
                } else if (allDone || (rc.state == OVER_COUNTDOWN && now >= rc.until)) {
                    rc.end = !allDone ? rc.until : first != Long.MAX_VALUE ? lastFinish(rc) : now;
                    settleRace(rc);
                    rc.state = OVER;
                    rc.until = rc.end + timing.overMs;
                }
            } else if (rc.state == OVER && now >= rc.until) {
                sc.race = null;
            }
            if (rc.state == before) break;
        }
    }

    private long lastFinish(Race rc) {
        long last = 0;
        for (Session s : rc.runs) if (s.done >= s.cap) last = Math.max(last, s.t0 + s.doneMs);
        return last;
    }

    /** Final order: more laps first, then the earlier finish; points 10, 8, 6, ... */
    private List<Session> standings(Race rc) {
        List<Session> order = new ArrayList<>(rc.runs);
        order.sort(Comparator.comparingInt((Session s) -> -s.done).thenComparingLong(s -> s.doneMs));
        return order;
    }

    private void settleRace(Race rc) {
        List<Session> order = standings(rc);
        List<User> who = new ArrayList<>();
        List<Car> used = new ArrayList<>();
        int[] win = new int[order.size()], pts = new int[order.size()];
        for (int i = 0; i < order.size(); i++) {
            Session s = order.get(i);
            pts[i] = s.done > 0 ? POINTS[Math.min(i, POINTS.length - 1)] : 0;
            win[i] = i == 0 && s.done > 0 ? 1 : 0;
            rc.points.put(s.u, pts[i]);
            s.u.score += pts[i];
            who.add(s.u);
            used.add(s.car);
            if (s.u.session == s) startPractice(s.u, rc.end);
        }
        record(rc.gameId, rc.sc, rc.start, rc.end, who, used, win, pts);
    }

    private JsonObject racingState(User u, Scene sc, JsonObject r) {
        tickRace(sc);
        Race rc = sc.race;
        if (rc == null) return ok("racingState", 0, "remainTime", 0, "gameId", "", "userGameState", 0);
        boolean timed = rc.state == READY || rc.state == COUNTDOWN || rc.state == OVER_COUNTDOWN;
        int finished = 0;
        for (Session s : rc.runs) if (s.u == u && s.done >= s.cap) finished = 1;
        return ok("racingState", rc.state, "remainTime", timed ? secs(rc.until - now) : 0, "gameId", rc.gameId, "userGameState", finished);
    }

    private JsonObject sendVS(User u, JsonObject r) {
        Scene sc = myScene(u, r);
        if (sc == null) return fail(REFUSED, "请先锁定本场车辆");
        tickRace(sc);
        if (sc.race != null) return fail(REFUSED, sc.race.state == READY ? "比赛已发起，请按 Ready 键" : "比赛进行中，请稍后再试");
        sc.race = new Race("m1-" + (++seq), sc, now + timing.readyMs);
        races.put(sc.race.gameId, sc.race);
        return ok();
    }

    private JsonObject sendReady(User u, JsonObject r) {
        Scene sc = myScene(u, r);
        if (sc == null) return fail(REFUSED, "请先锁定本场车辆");
        tickRace(sc);
        if (sc.race == null || sc.race.state != READY) return fail(REFUSED, "当前不在准备阶段");
        sc.race.ready.add(u);
        tickRace(sc);
        return ok();
    }

    private JsonObject lapReset(User u, JsonObject r) {
        Scene sc = myScene(u, r);
        if (sc == null) return fail(REFUSED, "请先锁定本场车辆");
        tickRace(sc);
        if (u.session != null && !u.session.gameId.isEmpty()) return fail(REFUSED, "比赛中不能重置圈速");
        if (u.session != null) sync(u.session, now);
        startPractice(u, now);
        return ok();
    }

    private JsonObject currRound(User u, JsonObject r) {
        Scene sc = scenes.get(s(r, "sceneId"));
        if (sc != null) tickRace(sc);
        Session s = u.session;
        if (sc == null || s == null || s.car.scene != sc)
            return ok("laps", 0, "startFlag", 0, "bestLapRecord", "", "lastLapRecord", "", "lastEndTime", "");
        sync(s, now);
        long best = s.laps.stream().mapToLong(Long::longValue).min().orElse(0);
        return ok("laps", s.done, "startFlag", now >= s.t0 ? 1 : 0, "bestLapRecord", best > 0 ? lap(best) : "",
                "lastLapRecord", s.done > 0 ? lap(s.laps.get(s.done - 1)) : "",
                "lastEndTime", s.done > 0 ? fmt(s.t0 + s.doneMs, "yyyy-MM-dd HH:mm:ss") : "");
    }

    private JsonObject m1OnTrack(User u, Scene sc, JsonObject r) {
        tickRace(sc);
        List<User> drivers = holders(sc);
        long[] best = new long[drivers.size()];
        for (int i = 0; i < drivers.size(); i++) {
            Session s = drivers.get(i).session;
            if (s != null) sync(s, now);
            best[i] = s == null ? 0 : s.laps.stream().mapToLong(Long::longValue).min().orElse(0);
        }
        JsonArray a = new JsonArray();
        for (int i = 0; i < drivers.size(); i++) {
            User d = drivers.get(i);
            Session s = d.session;
            int laps = s == null ? 0 : s.done, lapRank = 0, totalRank = 1;
            for (int j = 0; j < drivers.size(); j++) {
                Session o = drivers.get(j).session;
                if (o != null && o.done > laps) totalRank++;
                if (best[i] > 0 && best[j] > 0 && (best[j] < best[i] || (best[j] == best[i] && j < i))) lapRank++;
            }
            a.add(obj("drivenBy", d.nick, "headImgUrl", d.head, "cNr", d.car.vin.substring(d.car.vin.length() - 3),
                    "model", d.car.model, "laps", laps, "totalRank", totalRank,
                    "gameState", s == null || s.gameId.isEmpty() ? 0 : s.done >= s.cap ? 2 : 1,
                    "isMe", d == u ? 1 : 0, "singleLapRank", best[i] > 0 ? lapRank + 1 : 0));
        }
        return ok("data", a);
    }

    private JsonObject sectionRounds(User u, Scene sc, JsonObject r) {
        tickRace(sc);
        String gameId = s(r, "gameId");
        List<Long> laps = new ArrayList<>();
        if (gameId.isEmpty() && u.session != null && u.session.gameId.isEmpty() && u.session.car.scene == sc) {
            sync(u.session, now);
            laps.addAll(u.session.laps);
        } else {
            for (Lap l : lapLog) if (l.u == u && l.sceneId.equals(sc.id) && l.gameId.equals(gameId)) laps.add(l.ms);
        }
        JsonArray a = new JsonArray();
        for (int i = 0; i < laps.size(); i++) a.add(obj("lapNr", String.valueOf(i + 1), "lapRecord", lap(laps.get(i))));
        long best = laps.stream().mapToLong(Long::longValue).min().orElse(0);
        List<Object[]> board = board(sc, now - 30L * 86400000);
        String pos = "";
        for (int i = 0; i < board.size(); i++) if (board.get(i)[0] == u) pos = String.valueOf(i + 1);
        return ok("records", a, "laps", String.valueOf(laps.size()), "bestLapRecord", best > 0 ? lap(best) : "", "monthPostion", pos);
    }

    /** The scene's best laps since a time, one row per driver: {user, best lap, model, lap count, avg of best 5}. */
    private List<Object[]> board(Scene sc, long since) {
        Map<User, List<Lap>> by = new LinkedHashMap<>();
        for (Lap l : lapLog) if (l.sceneId.equals(sc.id) && l.end >= since) by.computeIfAbsent(l.u, k -> new ArrayList<>()).add(l);
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<User, List<Lap>> e : by.entrySet()) {
            List<Lap> l = new ArrayList<>(e.getValue());
            l.sort(Comparator.comparingLong(x -> x.ms));
            long avg5 = l.size() >= 5 ? l.subList(0, 5).stream().mapToLong(x -> x.ms).sum() / 5 : 0;
            rows.add(new Object[]{e.getKey(), l.get(0).ms, l.get(0).model, l.size(), avg5});
        }
        rows.sort(Comparator.comparingLong(x -> (Long) x[1]));
        return rows;
    }

    private JsonObject trackLapTime(User u, Scene sc, JsonObject r) {
        tickRace(sc);
        String gameId = s(r, "gameId"), mePos = "", meLap = "";
        JsonArray a = new JsonArray();
        if (!gameId.isEmpty()) {
            Race rc = races.get(gameId);
            if (rc == null || rc.sc != sc) return fail(REFUSED, "比赛不存在");
            List<Session> order = standings(rc);
            for (int i = 0; i < order.size(); i++) {
                Session s = order.get(i);
                int totalPos = 1;
                for (Session o : order) if (o.u.score > s.u.score) totalPos++;
                long first5 = 0;
                for (int k = 0; k < Math.min(5, s.done); k++) first5 += s.laps.get(k);
                a.add(obj("pos", i + 1, "model", s.car.model, "lapRecord", lap(s.doneMs), "drivenBy", s.u.nick, "headImgUrl", s.u.head,
                        "isMe", s.u == u ? 1 : 0, "laps", s.done, "best5Lap", s.done > 0 ? lap(first5 / Math.min(5, s.done)) : "",
                        "totalScore", s.u.score, "totalPos", totalPos, "reward", rc.points.getOrDefault(s.u, 0)));
                if (s.u == u) { mePos = String.valueOf(i + 1); meLap = lap(s.doneMs); }
            }
        } else {
            List<Object[]> board = board(sc, 0);
            for (int i = 0; i < board.size(); i++) {
                Object[] row = board.get(i);
                User d = (User) row[0];
                a.add(obj("pos", i + 1, "model", row[2], "lapRecord", lap((Long) row[1]), "drivenBy", d.nick, "headImgUrl", d.head,
                        "isMe", d == u ? 1 : 0, "laps", row[3], "best5Lap", (Long) row[4] > 0 ? lap((Long) row[4]) : "",
                        "totalScore", d.score, "totalPos", 0, "reward", 0));
                if (d == u) { mePos = String.valueOf(i + 1); meLap = lap((Long) row[1]); }
            }
        }
        return ok("records", a, "mePos", mePos, "meLapRecord", meLap);
    }

    // ---- competitive round (mode 2) ----

    private long playMs(Scene sc) {
        return timing.playMs > 0 ? timing.playMs : sc.limitTime * 60000L;
    }

    private void tickRound(Scene sc) {
        Round rd = sc.round;
        if (rd == null || rd.settled || now < rd.end) return;
        List<User> who = new ArrayList<>(rd.players.keySet());
        List<Car> used = new ArrayList<>(rd.players.values());
        int best = Integer.MIN_VALUE;
        for (User p : who) {
            int score = 1000 - 10 * Math.floorMod((p.id + rd.players.get(p).vin).hashCode(), 20) - 50 * rd.rescues.getOrDefault(p, 0);
            if (score > best) { best = score; rd.winner = p; }
        }
        int[] win = new int[who.size()], pay = new int[who.size()];
        for (int i = 0; i < who.size(); i++) {
            win[i] = who.get(i) == rd.winner ? 1 : 0;
            pay[i] = win[i] * sc.ticket * who.size();
            who.get(i).coins += pay[i];
            rd.reward.put(who.get(i), pay[i]);
        }
        rd.settled = true;
        record(rd.gameId, sc, rd.start, rd.end, who, used, win, pay);
    }

    private JsonObject countdown(User u, Scene sc, JsonObject r) {
        tickRound(sc);
        Round rd = rounds.get(u.m2);
        if ((rd == null || rd.sc != sc) && u.car != null && u.car.scene == sc) {
            List<User> waiting = new ArrayList<>();
            for (User h : holders(sc)) if (h.m2.isEmpty()) waiting.add(h);
            if (waiting.size() >= Math.max(1, sc.minPlayers)) {
                rd = new Round("m2-" + (++seq), sc, now, now + timing.prepareMs + timing.countdownMs + playMs(sc));
                for (User w : waiting) { rd.players.put(w, w.car); w.m2 = rd.gameId; }
                rounds.put(rd.gameId, rd);
                sc.round = rd;
            }
        }
        if (rd == null || rd.sc != sc) return ok("gameFlag", 1, "remainTime", 0, "gameId", "");
        long go = rd.start + timing.prepareMs, play = go + timing.countdownMs;
        int flag = now < go ? 0 : now < play ? 2 : now < rd.end ? 3 : 4;
        long remain = flag == 0 ? go - now : flag == 2 ? play - now : flag == 3 ? rd.end - now : 0;
        return ok("gameFlag", flag, "remainTime", secs(remain), "gameId", rd.gameId);
    }

    private JsonObject roundResult(User u, JsonObject r) {
        Round rd = rounds.get(s(r, "gameId"));
        if (rd == null) return fail(REFUSED, "比赛不存在");
        if (!rd.players.containsKey(u)) return fail(REFUSED, "您没有参加该比赛");
        tickRound(rd.sc);
        if (!rd.settled) return ok();
        Car c = rd.players.get(u);
        return ok("data", obj("gameId", rd.gameId, "beginTime", fmt(rd.start, "yyyy-MM-dd HH:mm:ss"),
                "endTime", fmt(rd.end, "yyyy-MM-dd HH:mm:ss"), "userId", u.id, "nickName", u.nick, "vin", c.vin,
                "channelNo", c.channelNo, "playtime", (int) Math.max(1, (rd.end - rd.start + 59999) / 60000),
                "winner", rd.winner == u ? 1 : 0, "reward", rd.reward.getOrDefault(u, 0)));
    }

    private JsonObject againGame(User u, JsonObject r) {
        Car c = byChannel(s(r, "channelNo"));
        if (c == null || !c.online || !c.scene.id.equals(s(r, "sceneId"))) return fail(CAR_OFFLINE, "车辆已离线，请刷新后重试！");
        if (c.holder != null && c.holder != u) return fail(CAR_TAKEN, "车辆已被占用，请刷新后重试！");
        if (u.coins < c.scene.ticket) return fail(NO_COINS, NO_COINS_MSG);
        if (c.holder == u) {
            u.coins -= c.scene.ticket;
            u.m2 = "";
        } else {
            lock(c, u, true);
        }
        return ok();
    }

    // ---- tank round (m3) ----

    private Tank myTank(User u, Scene sc) {
        return sc.battle == null || sc.battle.over ? null : sc.battle.tanks.get(u.id);
    }

    private void tickBattle(Scene sc) {
        Battle b = sc.battle;
        if (b == null || b.over) return;
        long stop = Math.min(now, b.end);
        Tank bot = b.tanks.get("bot");
        while (bot != null && bot.blood > 0) {
            Tank next = null;
            for (Tank t : b.tanks.values())
                if (t.camp != bot.camp && !t.over && t.nextHit <= stop && (next == null || t.nextHit < next.nextHit)) next = t;
            if (next == null) break;
            long at = next.nextHit;
            next.nextHit += timing.tankHitMs;
            hit(b, bot, next, 0, at);
        }
        Map<Integer, Integer> alive = new HashMap<>();
        for (Tank t : b.tanks.values()) alive.merge(t.camp, t.over ? 0 : 1, Integer::sum);
        if (now >= b.end || alive.containsValue(0)) finishBattle(b, stop);
    }

    private void hit(Battle b, Tank from, Tank to, int bulletType, long at) {
        to.blood = Math.max(0, to.blood - (bulletType == 1 ? 30 : 10));
        from.damaged++;
        if (bulletType == 1) from.heats = Math.max(0, from.heats - 1); else from.shells = Math.max(0, from.shells - 1);
        boolean down = to.blood == 0;
        if (down) {
            from.destroyed++;
            to.over = true;
        }
        to.events.add(new Object[]{down ? -2 : -1, from.name});
        from.events.add(new Object[]{down ? 2 : 1, to.name});
        msg(b, down ? "击毁了" : "击中了", from.camp, from.name, to.name, bulletType, at);
        if (down) settleTank(to);
    }

    private void msg(Battle b, String text, int camp, String from, String to, int bulletType, long at) {
        b.msgs.add(obj("id", ++msgSeq, "tidings", text, "camp", camp, "msgTm", fmt(at, "yyyy-MM-dd HH:mm:ss"),
                "fireFrom", from, "fireTo", to, "bulletType", bulletType));
    }

    private static int coins(Tank t) {
        return t.damaged * 5 + t.destroyed * 20;
    }

    private void settleTank(Tank t) {
        if (t.paid || t.u == null) return;
        t.paid = true;
        t.u.coins += coins(t);
    }

    private void quitTank(Battle b, Tank t) {
        t.over = true;
        settleTank(t);
        msg(b, t.name + " 退出了战斗", t.camp, t.name, "", 0, now);
    }

    private void finishBattle(Battle b, long end) {
        b.over = true;
        int[] blood = new int[2];
        for (Tank t : b.tanks.values()) if (!t.over) blood[t.camp & 1] += t.blood;
        int winCamp = blood[1] > blood[0] ? 1 : 0;
        List<User> who = new ArrayList<>();
        List<Car> used = new ArrayList<>();
        List<Tank> players = new ArrayList<>();
        for (Tank t : b.tanks.values()) {
            settleTank(t);
            if (t.u != null) { who.add(t.u); used.add(t.car); players.add(t); }
        }
        int[] win = new int[who.size()], pay = new int[who.size()];
        for (int i = 0; i < who.size(); i++) {
            win[i] = players.get(i).camp == winCamp ? 1 : 0;
            pay[i] = coins(players.get(i));
        }
        msg(b, "战斗结束，" + (winCamp == 0 ? "蓝方" : "红方") + "获胜", winCamp, "", "", 0, end);
        record(b.gameId, b.sc, b.start, end, who, used, win, pay);
    }

    private JsonObject m3GameId(User u, JsonObject r) {
        Scene sc = myScene(u, r);
        if (sc == null) return fail(REFUSED, "请先锁定本场车辆");
        tickBattle(sc);
        Battle b = sc.battle;
        if (b == null || b.over) {
            if (holders(sc).size() < Math.max(1, sc.minPlayers))
                return ok("data", obj("gameId", "", "defaultBlood", 100, "fireInterval", 3, "shells", 50, "heats", 5));
            b = sc.battle = new Battle("m3-" + (++seq), sc, now, now + playMs(sc));
            battles.put(b.gameId, b);
            Tank bot = new Tank(null, "机器人", null, 1 - u.car.camp);
            bot.role = 1;
            b.tanks.put("bot", bot);
        }
        Tank t = b.tanks.get(u.id);
        if (t == null) {
            t = new Tank(u, u.nick, u.car, u.car.camp);
            boolean captain = true;
            for (Tank o : b.tanks.values()) if (o.camp == t.camp) captain = false;
            t.role = captain ? 1 : 0;
            t.nextHit = now + timing.tankHitMs;
            b.tanks.put(u.id, t);
            msg(b, "加入了", t.camp, u.nick, "", 0, now);
        }
        return ok("data", obj("gameId", b.gameId, "defaultBlood", 100, "fireInterval", 3, "shells", t.shells, "heats", t.heats));
    }

    private JsonObject m3GameData(User u, JsonObject r) {
        Battle b = battles.get(s(r, "gameId"));
        if (b == null) return fail(REFUSED, "对战不存在");
        tickBattle(b.sc);
        Tank t = b.tanks.get(u.id);
        if (t == null) return fail(REFUSED, "您不在该对战中");
        Object[] e = t.events.poll();
        // The round (or this tank's part in it) is reported over once its hits have been delivered.
        return ok("data", obj("blood", t.blood, "gameOver", (b.over || t.over) && t.events.isEmpty() ? 1 : 0, "fireState", e == null ? 0 : e[0],
                "target", e == null ? "" : e[1], "coins", u.coins));
    }

    private JsonObject m3Result(User u, JsonObject r) {
        Battle b = battles.get(s(r, "gameId"));
        Tank t = b == null ? null : b.tanks.get(u.id);
        if (t == null) return fail(REFUSED, "没有该对战的记录");
        tickBattle(b.sc);
        return ok("data", obj("blood", t.blood, "damagedTanks", t.damaged, "damagedCoins", t.damaged * 5,
                "destroyedTanks", t.destroyed, "destroyedCoins", t.destroyed * 20, "totalCoins", coins(t)));
    }

    private JsonObject m3GameOver(User u, Scene sc, JsonObject r) {
        tickBattle(sc);
        Tank t = myTank(u, sc);
        if (t != null && !t.over) quitTank(sc.battle, t);
        tickBattle(sc);
        return ok();
    }

    private JsonObject m3Again(User u, JsonObject r) {
        Scene sc = myScene(u, r);
        if (sc == null) return fail(REFUSED, "请先锁定本场车辆");
        if (u.coins < sc.ticket) return fail(NO_COINS, NO_COINS_MSG);
        u.coins -= sc.ticket;
        tickBattle(sc);
        Tank t = myTank(u, sc);
        if (t != null && !t.over) quitTank(sc.battle, t);
        if (t != null) sc.battle.tanks.remove(u.id);
        return ok();
    }

    private JsonObject m3OnTrack(User u, Scene sc, JsonObject r) {
        tickBattle(sc);
        JsonArray a = new JsonArray();
        if (sc.battle != null)
            for (Tank t : sc.battle.tanks.values())
                a.add(obj("drivenBy", t.name, "headImgUrl", t.u == null ? "" : t.u.head, "camp", t.camp, "model", t.car == null ? "AI_TANK" : t.car.model,
                        "isMe", t.u == u ? 1 : 0, "damagedTanks", t.damaged, "destroyedTanks", t.destroyed, "battleFieldRole", t.role));
        return ok("data", a);
    }

    private JsonObject tankMsg(User u, Scene sc, JsonObject r) {
        tickBattle(sc);
        if (sc.battle == null || sc.battle.msgs.isEmpty()) return ok();
        List<JsonObject> msgs = sc.battle.msgs;
        String id = s(r, "id");
        if (!id.matches("\\d+")) return ok("data", msgs.get(msgs.size() - 1));
        for (JsonObject m : msgs) if (m.get("id").getAsLong() > Long.parseLong(id)) return ok("data", m);
        return ok();
    }

    private JsonObject purchase(User u, Scene sc, JsonObject r, boolean blood) {
        tickBattle(sc);
        Tank t = myTank(u, sc);
        if (t == null || t.over) return fail(REFUSED, "当前不在对战中");
        if (blood && t.buys > 0) return fail(REFUSED, "每局只能购买一次血量");
        int n = n(r, blood ? "blood" : "bullet", 0), type = n(r, "bulletType", 0);
        if (n <= 0) return fail(REFUSED, "购买数量无效");
        int cost = blood ? n * 2 : n * 10 / 3; // as the app's confirm dialog states: 100 blood 200 coins, 30 shells 100 coins
        if (u.coins < cost) return fail(NO_COINS, NO_COINS_MSG);
        u.coins -= cost;
        if (blood) { t.blood += n; t.buys++; } else if (type == 1) t.heats += n; else t.shells += n;
        return ok();
    }

    // ---- JSON and time helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj("status", "0", "msg", "ok");
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static JsonObject fail(int status, String msg) {
        return obj("status", String.valueOf(status), "msg", msg);
    }

    static String s(JsonObject r, String k) {
        JsonElement e = r.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int n(JsonObject r, String k, int def) {
        try {
            return Integer.parseInt(s(r, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String fmt(long ms, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()));
    }

    static long parse(String time, long def) {
        try {
            return LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A lap or race time as the app shows it: "mm:ss.SSS". */
    static String lap(long ms) {
        return String.format("%02d:%02d.%03d", ms / 60000, ms / 1000 % 60, ms % 1000);
    }

    static int secs(long ms) {
        return (int) Math.max(0, (ms + 999) / 1000);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
