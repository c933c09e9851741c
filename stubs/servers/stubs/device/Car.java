/*
 * Stand-in for the toy car and the service peers the control screen talks to over UDP, all on
 * 127.0.0.1 at the ports the app's config names: the control port (cm_server, HIPLAY datagrams from
 * app.control.UdpClient: msg 2 drive levels, msg 7 tank levels and fire, msg 4 ping), the three video
 * ports (video_server, video_BCD_server for the eagle-eye view, video_BCB_server for the preview; see
 * VideoLink) and the session heartbeat peer on 30002 (app.control.UdpHeartbeatClient). Tests start it,
 * read what it received and flip its switches. One selector thread serves every port.
 */
package stubs.device;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Car {
    public static final String HOST = "127.0.0.1";
    public static final int CM_PORT = 8889;
    public static final int VIDEO_PORT = 8891;
    public static final int BCD_PORT = 8888;
    public static final int BCB_PORT = 8887;
    public static final int HEARTBEAT_PORT = 30002;
    /** The MTU of stubs.config.ConfigServer; slices and the header block are cut at it. */
    public static final int MTU = 1000;

    private static Car instance;

    /** video_server (the car's own camera), video_BCD_server (eagle eye), video_BCB_server (preview). */
    public final VideoLink video, overlook, preview;

    private final Selector selector;
    private final List<DatagramChannel> channels = new ArrayList<>();
    private final DatagramChannel control, heartbeat;
    private final Thread thread;
    private volatile boolean running = true;

    private final int[] counts = new int[256];
    private int[] levels, tankLevels;
    private int controlPairId = -1, shots, lastShotType;

    private String lastHeartbeat;
    private String[] nextReply;

    private Car(int mtu, boolean audio) throws IOException {
        selector = Selector.open();
        try {
            control = open(CM_PORT);
            heartbeat = open(HEARTBEAT_PORT);
            video = new VideoLink(VIDEO_PORT, open(VIDEO_PORT), mtu, audio);
            overlook = new VideoLink(BCD_PORT, open(BCD_PORT), mtu, audio);
            preview = new VideoLink(BCB_PORT, open(BCB_PORT), mtu, audio);
            for (VideoLink link : new VideoLink[]{video, overlook, preview}) {
                link.channel.keyFor(selector).attach(link);
            }
        } catch (IOException e) {
            close();
            throw e;
        }
        thread = new Thread(this::loop, "stand-in car");
        thread.setDaemon(true);
        thread.start();
    }

    private DatagramChannel open(int port) throws IOException {
        DatagramChannel ch = DatagramChannel.open();
        channels.add(ch);
        ch.bind(new InetSocketAddress(HOST, port));
        ch.configureBlocking(false);
        ch.register(selector, SelectionKey.OP_READ);
        return ch;
    }

    /** Starts the car with the config stand-in's MTU and no audio. */
    public static Car start() throws IOException {
        return start(MTU, false);
    }

    /**
     * Starts the car, or returns the running one with its counters and switches cleared and the given
     * MTU and audio flag (audio_enabled) applied. mtu must equal the MTU the app's config gives.
     */
    public static synchronized Car start(int mtu, boolean audio) throws IOException {
        if (instance == null) {
            instance = new Car(mtu, audio);
        } else {
            instance.reset();
        }
        for (VideoLink link : new VideoLink[]{instance.video, instance.overlook, instance.preview}) {
            link.mtu = mtu;
            link.audio = audio;
        }
        return instance;
    }

    public static synchronized Car get() {
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.running = false;
            instance.selector.wakeup();
            try {
                instance.thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance.close();
            instance = null;
        }
    }

    private void close() {
        for (DatagramChannel ch : channels) {
            try {
                ch.close();
            } catch (IOException ignored) {
            }
        }
        try {
            selector.close();
        } catch (IOException ignored) {
        }
    }

    /** Polls cond every 20 ms until it holds or timeoutMs passed. */
    public static boolean await(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    private void loop() {
        ByteBuffer in = ByteBuffer.allocate(2048);
        while (running) {
            try {
                selector.select(5);
                for (Iterator<SelectionKey> it = selector.selectedKeys().iterator(); it.hasNext(); ) {
                    SelectionKey key = it.next();
                    it.remove();
                    DatagramChannel ch = (DatagramChannel) key.channel();
                    InetSocketAddress from;
                    while ((from = (InetSocketAddress) ch.receive(in.clear())) != null) {
                        in.flip();
                        try {
                            if (key.attachment() instanceof VideoLink link) {
                                link.onPacket(in, from);
                            } else if (ch == control) {
                                onControl(in);
                            } else {
                                onHeartbeat(in, from);
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace(); // a malformed datagram; the car goes on
                        }
                    }
                }
                long now = System.currentTimeMillis();
                video.tick(now);
                overlook.tick(now);
                preview.tick(now);
            } catch (ClosedSelectorException e) {
                break;
            } catch (IOException | RuntimeException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * HIPLAY header (14): "HIPLAY", pairId u16, 0xB0, baseTime i32, msgId u8. msg 2: seq i32, 0x04, levelA u8,
     * levelB i16, levelC i16. msg 7: seq i32, 0x04, 0x02, levelA..levelD u8, requestFlag u8, resetFlag u8.
     */
    private synchronized void onControl(ByteBuffer b) {
        if (b.remaining() < 14 || !"HIPLAY".equals(new String(b.array(), 0, 6, StandardCharsets.US_ASCII))) {
            return;
        }
        controlPairId = b.getShort(6) & 0xffff;
        int msg = b.get(13) & 0xff;
        counts[msg]++;
        if (msg == 2 && b.remaining() >= 24) {
            levels = new int[]{b.get(19) & 0xff, b.getShort(20), b.getShort(22)};
        } else if (msg == 7 && b.remaining() >= 26) {
            tankLevels = new int[6];
            for (int i = 0; i < 6; i++) {
                tankLevels[i] = b.get(20 + i) & 0xff;
            }
            if (tankLevels[4] == 1) {
                shots++;
                lastShotType = tankLevels[5];
            }
        }
    }

    /** Every heartbeat JSON gets {"cmd","refcode","msg"}: "ack"/"0" unless a test set the next reply. */
    private void onHeartbeat(ByteBuffer b, InetSocketAddress from) throws IOException {
        String json = new String(b.array(), 0, b.remaining(), StandardCharsets.UTF_8).trim();
        String reply;
        synchronized (this) {
            lastHeartbeat = json;
            String[] r = nextReply == null ? new String[]{"ack", "0", ""} : nextReply;
            nextReply = null;
            reply = "{\"cmd\":" + quote(r[0]) + (r[1] == null ? "" : ",\"refcode\":" + quote(r[1])) + ",\"msg\":" + quote(r[2])
                    + ",\"seq\":" + quote(field(json, "seq")) + "}";
        }
        heartbeat.send(ByteBuffer.wrap(reply.getBytes(StandardCharsets.UTF_8)), from);
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String field(String json, String key) {
        if (json == null) {
            return null;
        }
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))")
                .matcher(json);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    // ---- for tests ----

    public synchronized void reset() {
        java.util.Arrays.fill(counts, 0);
        levels = tankLevels = null;
        shots = lastShotType = 0;
        lastHeartbeat = null;
        nextReply = null;
        video.reset();
        overlook.reset();
        preview.reset();
    }

    /** The last msg 2: {levelA throttle 0-100, levelB steer (90 centre), levelC camera}; null before one. */
    public synchronized int[] lastLevels() { return levels == null ? null : levels.clone(); }
    /** The last msg 7: {levelA, levelB, levelC, levelD, requestFlag, resetFlag}; null before one. */
    public synchronized int[] lastTankLevels() { return tankLevels == null ? null : tankLevels.clone(); }
    /** HIPLAY datagrams received with this msgId (2 drive, 7 tank, 4 ping). */
    public synchronized int count(int msgId) { return counts[msgId & 0xff]; }
    /** msg 7 datagrams with requestFlag 1 (fireBullet), and the last one's resetFlag (bullet type). */
    public synchronized int shots() { return shots; }
    public synchronized int lastShotType() { return lastShotType; }
    public synchronized int controlPairId() { return controlPairId; }

    /** The heartbeat peer answers the next heartbeat with this (e.g. "end","5010",text or "warn","0",text); a null refcode is left out. */
    public synchronized void heartbeatReply(String cmd, String refcode, String msg) {
        nextReply = new String[]{cmd, refcode, msg};
    }

    /** A field of the last heartbeat JSON (userID, token, seq, channelState, from), as text. */
    public synchronized String heartbeatField(String key) { return field(lastHeartbeat, key); }
}
