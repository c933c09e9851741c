/*
 * Stand-in for one of the car's video servers (video_server, video_BCD_server, video_BCB_server): the
 * HICON side that app.control.StreamReceiver talks to. It answers the client's hello with status
 * packets, sends the stream header while the client reports status 1, then slices of a small HEVC-like
 * stream it builds (start codes and NAL headers as the receiver checks them; the bodies are not real
 * HEVC), probes the round trip with echo packets and reports it in the status stats, resends slices and
 * frames the client NACKs, and optionally sends ADTS audio. All runs on Car's selector thread.
 */
package stubs.device;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoLink {
    /** A silent AAC-LC raw data block for a channel pair. */
    private static final byte[] SILENT_CPE = {0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};

    public final int port;
    final DatagramChannel channel;
    volatile int mtu;
    volatile boolean audio;

    private final ByteBuffer out = ByteBuffer.allocate(2048);
    private final int group;
    /** A frame sent lately, kept for resends, with the packet size it was cut at. */
    private record Sent(byte[] data, int packetSize) {
        int slices() {
            return (data.length + packetSize - 1) / packetSize;
        }
    }

    private final Map<Long, Sent> sent = new LinkedHashMap<Long, Sent>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Sent> eldest) {
            return size() > 120;
        }
    };

    private InetSocketAddress peer;
    private int pairId;
    private int clientStatus;
    private long heardAt, lastStatus, lastEcho, lastFrame, lastAudio, lastIdr;
    private long nextFrameId = 2; // 1 is the header's place in the decoder (VideoDecoder.queueFrame)
    private boolean needIdr = true;
    private int echoSeq, audioSeq, rttMs, rttSum;

    private int framesSent, echoes, resends;
    private int[] lastNack;
    private int dropSlice;
    private long droppedFrame;

    VideoLink(int port, DatagramChannel channel, int mtu, boolean audio) {
        this.port = port;
        this.channel = channel;
        this.mtu = mtu;
        this.audio = audio;
        this.group = (int) (System.currentTimeMillis() & 0x7fffffff) ^ port;
    }

    // ---- the stream it builds ----

    /** VPS, SPS and PPS NAL units (HEVC types 32, 33, 34), each after a 00 00 00 01 start code. */
    public static byte[] header() {
        ByteBuffer b = ByteBuffer.allocate(64);
        for (int type = 32; type <= 34; type++) {
            b.putInt(1).put((byte) (type << 1)).put((byte) 1);
            for (int i = 0; i < 8; i++) {
                b.put((byte) (type + i + 1));
            }
        }
        byte[] h = new byte[b.position()];
        b.flip();
        b.get(h);
        return h;
    }

    /** One access unit: start code, NAL header (19 IDR_W_RADL or 1 TRAIL_R), a body free of zero bytes. */
    static byte[] buildFrame(long id, boolean key, int mtu) {
        byte[] f = new byte[key ? 3 * mtu + mtu / 2 : mtu + mtu / 2];
        f[3] = 1;
        f[4] = (byte) ((key ? 19 : 1) << 1);
        f[5] = 1;
        for (int i = 6; i < f.length; i++) {
            f[i] = (byte) (1 + (id * 31 + i) % 255);
        }
        return f;
    }

    // ---- packets from the client ----

    synchronized void onPacket(ByteBuffer b, InetSocketAddress from) throws IOException {
        if (b.remaining() < 9 || !"HICON".equals(new String(b.array(), 0, 5, StandardCharsets.US_ASCII))) {
            return;
        }
        if (!from.equals(peer)) {
            peer = from;
            clientStatus = 0;
            needIdr = true;
            lastStatus = 0;
        }
        heardAt = System.currentTimeMillis();
        pairId = b.getShort(5) & 0xffff;
        int type = b.get(7);
        if (type == 3) {
            int ver = b.remaining() > 9 ? b.get(9) : 0;
            if (ver == 1 && b.remaining() >= 14) {
                long id = b.getInt(10);
                Sent f = sent.get(id);
                for (int sn = 1; f != null && sn <= f.slices(); sn++) {
                    sendSlice(id, f, sn);
                    resends++;
                }
            } else if (ver == 2 && b.remaining() >= 19) {
                long id = b.getInt(10);
                int sn = b.get(14) & 0xff;
                lastNack = new int[]{(int) id, sn, b.getShort(15) & 0xffff, b.getShort(17) & 0xffff};
                Sent f = sent.get(id);
                if (f != null && sn >= 1 && sn <= f.slices()) {
                    sendSlice(id, f, sn);
                    resends++;
                }
            }
        } else if (type == 1 && b.remaining() >= 30) {
            int status = b.get(29);
            if (status == 1) {
                sendHeader();
            }
            if (status == 2 && clientStatus != 2) {
                needIdr = true;
            }
            clientStatus = status;
        } else if (type == 4 && b.remaining() >= 26) {
            echoes++;
            long nanos = System.nanoTime() - b.getLong(14);
            rttMs = (int) Math.max(1, (nanos + 999_999) / 1_000_000);
            rttSum += rttMs;
        }
    }

    // ---- packets to the client ----

    synchronized void tick(long now) throws IOException {
        if (peer == null || now - heardAt > 3000) {
            return;
        }
        if (now - lastStatus >= 200) {
            sendStatus();
            lastStatus = now;
        }
        if (now - lastEcho >= 500) {
            head(4).put((byte) 1).putInt(++echoSeq).putLong(System.nanoTime()).putInt(0);
            send();
            lastEcho = now;
        }
        if (clientStatus == 2 && now - lastFrame >= 40) {
            sendFrame();
            lastFrame = now;
        }
        if (audio && clientStatus == 2 && now - lastAudio >= 23) {
            sendAudio();
            lastAudio = now;
        }
    }

    private ByteBuffer head(int type) {
        out.clear();
        out.put("HICON".getBytes(StandardCharsets.US_ASCII)).putShort((short) pairId).put((byte) type).put((byte) 0xB0);
        return out;
    }

    private void send() throws IOException {
        out.flip();
        channel.send(out, peer);
    }

    /** Type 1: stream type, codec, pts, device id[10], 1 skipped, stream id, audio id, quality, stats, text. */
    private void sendStatus() throws IOException {
        byte[] id = new byte[10];
        byte[] name = ("CAR" + port).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, id, 0, name.length);
        int avg = echoes == 0 ? 0 : rttSum / echoes;
        byte[] stats = ("[{\"tp\":1,\"cur\":" + rttMs + ",\"avg\":" + avg + ",\"Re\":" + resends + "}]")
                .getBytes(StandardCharsets.US_ASCII);
        byte[] text = (clientStatus == 2 ? "streaming" : "ready").getBytes(StandardCharsets.US_ASCII);
        head(1).put((byte) 1).put((byte) 2).putLong(System.currentTimeMillis()).put(id).put((byte) 0)
                .put((byte) pairId).put((byte) (audio ? 1 : 0)).put((byte) 1)
                .putShort((short) stats.length).put(stats).put((byte) text.length).put(text);
        send();
    }

    /** Type 2: i32 (the parameter sets' length, skipped by the client), then a block of mtu bytes. */
    private void sendHeader() throws IOException {
        byte[] h = header();
        byte[] block = new byte[mtu];
        System.arraycopy(h, 0, block, 0, h.length);
        head(2).putInt(h.length).put(block);
        send();
    }

    private void sendFrame() throws IOException {
        long id = nextFrameId++;
        boolean key = needIdr || id - lastIdr >= 25;
        if (key) {
            needIdr = false;
            lastIdr = id;
        }
        Sent f = new Sent(buildFrame(id, key, mtu), mtu);
        sent.put(id, f);
        framesSent++;
        int total = f.slices();
        for (int sn = 1; sn <= total; sn++) {
            if (dropSlice != 0 && dropSlice <= total && sn == dropSlice) {
                dropSlice = 0;
                droppedFrame = id;
                continue;
            }
            sendSlice(id, f, sn);
        }
    }

    /** Type 3: total u8, sn u8 (from 1), frame id i32, group i32, packet size i16, frame length i32, data. */
    private void sendSlice(long id, Sent f, int sn) throws IOException {
        int off = (sn - 1) * f.packetSize;
        int n = Math.min(f.packetSize, f.data.length - off);
        head(3).put((byte) f.slices()).put((byte) sn).putInt((int) id).putInt(group)
                .putShort((short) f.packetSize).putInt(f.data.length).put(f.data, off, n);
        send();
    }

    /** Type 5: seq i32, size i16, one ADTS frame (AAC-LC, 44.1 kHz, 2 channels). */
    private void sendAudio() throws IOException {
        int len = 7 + SILENT_CPE.length;
        head(5).putInt(++audioSeq).putShort((short) len)
                .put((byte) 0xFF).put((byte) 0xF1).put((byte) ((1 << 6) | (4 << 2)))
                .put((byte) ((2 << 6) | (len >> 11))).put((byte) (len >> 3)).put((byte) (((len & 7) << 5) | 0x1F))
                .put((byte) 0xFC).put(SILENT_CPE);
        send();
    }

    // ---- for tests ----

    synchronized void reset() {
        framesSent = echoes = resends = rttSum = 0;
        lastNack = null;
        dropSlice = 0;
        droppedFrame = 0;
    }

    /** Leaves slice sn out of the next frame that has that many slices, once; a NACK brings it back. */
    public synchronized void dropSliceOnce(int sn) {
        dropSlice = sn;
    }

    /** The frame whose slice was dropped, 0 before that happened. */
    public synchronized long droppedFrame() {
        return droppedFrame;
    }

    /** The bytes of a frame sent lately, as the decoder should receive them; null when unknown. */
    public synchronized byte[] frame(long id) {
        Sent f = sent.get(id);
        return f == null ? null : f.data.clone();
    }

    /** A datagram from the client within the last 1.5 s (it says hello every second). */
    public synchronized boolean active() {
        return peer != null && System.currentTimeMillis() - heardAt < 1500;
    }

    public synchronized int pairId() { return pairId; }
    public synchronized int framesSent() { return framesSent; }
    public synchronized long lastFrameId() { return nextFrameId - 1; }
    /** The last slice NACK: {frameId, slice, offset, length}, or null. */
    public synchronized int[] lastNack() { return lastNack == null ? null : lastNack.clone(); }
}
