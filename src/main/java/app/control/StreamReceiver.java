/*
 * Receives one video stream, with audio and status side traffic, over UDP, and rebuilds fragmented
 * video frames in a pool of 60 FrameBuffer entries. start() runs a worker thread that allocates
 * the pool and repeatedly runs either the client loop, which sends to host:port and heartbeats, or
 * the server loop, which binds port and replies to the last sender. Each loop iteration runs
 * handlePacket for every readable datagram, then sendRetransmitRequests, then deliverInOrder,
 * which hands frames to the VideoDecoder in frame-id order. These methods share ReceiveState (last
 * delivered id, retransmit slots, stream info) and are called only from the worker thread.
 */
package app.control;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamReceiver {
    public final String tag = StreamReceiver.class.getSimpleName();
    public ByteBuffer recvBuffer, sendBuffer;    // 接收、发送缓冲区
    /**
     * Each datagram is received into this 1500-byte array; DatagramChannel.receive silently
     * discards any bytes of a larger datagram that do not fit.
     */
    public byte[] recvBytes = new byte[1500];
    /**
     * Scratch copy of one slice's payload, zeroed per slice, before it is copied into the frame's
     * data at its offset.
     */
    public byte[] assemblyBytes = new byte[1500];
    public ReceiveState state;
    public String host;
    public int port;
    public int pairId = 0;
    /**
     * Read by both loops after every iteration and by the worker between rounds; volatile so a
     * write from another thread is seen.
     */
    public volatile boolean stopped = false;
    public Thread worker;
    public VideoDecoder sink;
    public AudioPlayer audioOutput;
    /**
     * Every outgoing packet is built in this one array, rewrapped as sendBuffer each time, so a
     * send must finish before the next packet is built.
     */
    public byte[] sendBytes = new byte[1500];
    public InetSocketAddress remoteAddress = null;
    /**
     * Static, so the constructor's assignment from ServerConfig.mtu applies to all instances; it
     * sets the slice offset/length in slice NACKs and caps the type 2 payload.
     */
    public static int fragmentSize = 970;
    /**
     * Zero means no audio packet seen yet, so the gap check is skipped for the first one.
     */
    public long lastAudioSeq = 0;
    /**
     * Chosen before start(): true runs runServerLoop, false runs runClientLoop.
     */
    public boolean serverMode = false;

    // 帧缓冲单元
    public class FrameBuffer {
        /**
         * Frames are kept only while their id is above state.lastFrameId; a delivered or stale
         * entry is recycled back to 0.
         */
        public long frameId;              // 帧序号，0 表示空
        public byte[] data;               // 帧数据
        public int length;
        public int sliceCount;            // 帧总分片数
        public int receivedSlices;        // 已收到的分片数
        public int frameLength;           // 实际帧长度
        public long firstPacketTime;      // 首包接收时间
        public long lastPacketTime;       // 最后分片接收时间
        public long completeTime;         // 组帧完成时间
        /**
         * Slice s (0-based) sits at byte s/8, bit s%8; e.g. s = 10 is byte 1, bit 2.
         */
        public byte[] sliceMask = new byte[128]; // 分片掩码(最多1024)
        public long lastNackTime;         // 最后重传请求时间
        /**
         * Capped at 4 NACK rounds per frame, each round at least 20 ms after the previous one.
         */
        public int nackCount;             // 重传请求次数
        /**
         * Set only from the first slice's payload; startup delivery waits for a complete frame
         * with this flag set.
         */
        public boolean keyFrame;          // 是否为IDR帧
    }

    /**
     * Tracks one frame id that has no buffered slice at all; sendRetransmitRequests registers it
     * and requests the whole frame, and it is cleared when a slice of that frame arrives, when
     * delivery passes it, or after 3 requests.
     */
    public class FrameSlot {
        public long frameId;              // 待重传帧序号，0 表示空
        public long addTime;              // 登记时间
        public long lastRequestTime;      // 最后一次重传请求的时间
        public int retryCount;            // 已重试次数
    }

    /**
     * Filled from type 1 status packets; status is 0 after a loop reset, 1 after the first status
     * packet, and 2 after the first accepted type 2 packet.
     */
    public class StreamInfo {
        public int status;                // 连接状态
        public String deviceId;           // 当前设备连接ID
        public int height;
        public int width;
        public int streamId;              // 流 id
        public int audioId;               // audio通道id
        public int quality;               // 质量
        /**
         * Refreshed by each type 1 packet; both loops end their round when it is more than 10
         * seconds old.
         */
        public long updateTime;           // 最后更新时间
    }

    // 状态跟踪
    public class ReceiveState {
        /**
         * Paces delivery to one frame per 10 ms and bounds the 300 ms wait for a missing next
         * frame.
         */
        public long lastDeliverTime;      // 上次输出帧的时间
        /**
         * Zero means nothing delivered yet; retransmission is off and delivery waits for a
         * complete key frame.
         */
        public long lastFrameId;          // 上次输出帧的序号
        /**
         * -1 after resetState; compared with the second id field of each type 3 packet, and any
         * change wipes the pool.
         */
        public long sessionId;            // 当前流的会话 id
        /**
         * Throttles replies to status packets to one per 200 ms.
         */
        public long lastHeartbeatTime;    // 上次回复状态包的时间
        public int counter;
        public int streamType;
        public int codecType;
        public String statusText;
        public FrameSlot[] slots = new FrameSlot[6];
        /**
         * Highest id ever registered in a slot; new gaps are measured above it, so an id is
         * registered at most once.
         */
        public long maxRequestedId;       // 已登记重传的最大帧序号
        public StreamInfo info = new StreamInfo();
        /**
         * Indexed by the stats entry's tp minus 1, so only tp values 1 to 4 are stored.
         */
        public LinkStat[] links = new LinkStat[4];

        public ReceiveState() {
            // All four entries exist from construction, so parseStats and getCurrentBitrate index
            // them without null checks.
            for (int z = 0; z < 4; z++) {
                links[z] = new LinkStat();
            }
        }
    }

    public class LinkStat {
        /**
         * -1 marks a link that has had no stats entry; getCurrentBitrate skips it.
         */
        public int type = -1;
        public int current;
        public int average;
        public int resendCount;

        @Override
        public String toString() {
            return "[" + type + ":" + current + "|" + average + "|" + resendCount + "]";
        }
    }

    /**
     * A null sink or output leaves that field null; the frame slots are created here rather than
     * in ReceiveState's constructor.
     */
    public StreamReceiver(VideoDecoder sink, AudioPlayer output, int pairId, String host, int port) {
        if (sink != null) {
            this.sink = sink;
        }
        if (output != null) {
            this.audioOutput = output;
        }
        this.pairId = pairId;
        this.host = host;
        this.port = port;
        fragmentSize = ServerConfig.mtu;

        state = new ReceiveState();
        for (int z = 0; z < 6; z++) {
            state.slots[z] = new FrameSlot();
        }
    }

    /**
     * 发送重试请求
     */
    public void sendRetransmitRequests(DatagramChannel channel, ArrayList<FrameBuffer> frames) throws IOException {
        // Missing ids are measured from the last delivered frame, so nothing is requested before
        // the first delivery.
        if (state.lastFrameId <= 0) {
            return;
        }
        long now = System.currentTimeMillis();

        final byte[] pktBuff = new byte[1024];
        Arrays.fill(pktBuff, (byte) 0x0);

        /************** 登记缺失的帧 **************/
        if (state.lastFrameId > 0) {
            int maxOffset = -1;
            // First phase frees slots whose frame is already delivered or skipped, or which have
            // used all 3 requests, so the six slots can take new gaps.
            for (int z = 0; z < 6; z++) {
                if (state.slots[z].frameId != 0
                        && (state.slots[z].frameId <= state.lastFrameId
                        // 重传超过3次的帧，直接清除标记
                        || state.slots[z].retryCount >= 3)
                ) {
                    resetSlot(state.slots[z]);
                }
            }
            // Lifting the floor to lastFrameId means ids at or below a delivered frame are never
            // registered.
            if (state.maxRequestedId < state.lastFrameId) {
                state.maxRequestedId = state.lastFrameId;
            }
            // Marks which ids above maxRequestedId are buffered, at offset id - maxRequestedId -
            // 1; with maxRequestedId 100 and frames 101 and 104 buffered, present[0] and
            // present[3] are set and lastOffset ends as 3.
            byte present[] = new byte[60];
            Arrays.fill(present, (byte) 0x0);
            int lastOffset = -1;
            // The list must hold at least 60 entries; ids 60 or more above maxRequestedId are
            // ignored in this pass.
            for (int m = 0; m < 60; m++) {
                // 当前slot的帧序号大于上一次输出的帧序号
                if (frames.get(m).frameId > state.lastFrameId) {
                    if (frames.get(m).frameId > state.maxRequestedId) {
                        int offset = (int) (frames.get(m).frameId - state.maxRequestedId - 1);
                        if (offset >= 0 && offset < 60) {
                            present[offset] = 1;
                            if (maxOffset == -1 || offset > maxOffset) {
                                lastOffset = offset;
                                maxOffset = lastOffset;
                            }
                        }
                    }
                }
            }
            if (lastOffset != -1) {
                int idx = -1;
                long registerTime = System.currentTimeMillis();
                // 偏移量以登记前的最大序号为基准
                long base = state.maxRequestedId;
                // Each unmarked offset below the highest buffered one is a frame with no slice at
                // all; in the example above, ids 102 and 103 are registered as base + d + 1.
                for (int d = 0; d <= lastOffset; d++) {
                    if (present[d] != 0) {
                        continue;
                    }
                    idx = -1;
                    for (int e = 0; e < 6; e++) {
                        if (state.slots[e].frameId == 0) {
                            idx = e;
                            break;
                        }
                    }
                    if (idx != -1) {
                        long requestId = base + d + 1;
                        state.slots[idx].frameId = requestId;
                        state.slots[idx].addTime = registerTime;
                        // Raising the mark as each id is registered stops the next call from
                        // registering it again; ids left over when slots run out stay above the
                        // mark and are found again later.
                        if (state.maxRequestedId < state.slots[idx].frameId) {
                            state.maxRequestedId = state.slots[idx].frameId;
                        }
                    } else {
                        // No free slot: the remaining gaps wait until a slot is freed.
                        break;
                    }
                }
            }
        }
        /************** 请求缺失的整帧 **************/
        if (state.lastFrameId > 0) {
            long requestTime = System.currentTimeMillis();
            for (int d = 0; d < 6; d++) {
                // Second phase: a slot is requested once it is at least 30 ms old, then every 20
                // ms or more, at most 3 times; the next call's first phase then frees it.
                if (state.slots[d].frameId > state.lastFrameId) {
                    if (requestTime - state.slots[d].addTime >= 30) {
                        if (state.slots[d].retryCount < 3) {
                            if (requestTime - state.slots[d].lastRequestTime >= 20) {
                                byte type = 3;
                                byte ver = 1;
                                int frameId = (int) state.slots[d].frameId;

                                // Whole-frame request is 14 bytes: 5 magic, 2 pairId, type 3,
                                // 0xB0, version 1, then the 4-byte frame id; the id is truncated
                                // to int.
                                Arrays.fill(sendBytes, (byte) 0x0);
                                sendBuffer = ByteBuffer.wrap(sendBytes);
                                sendBuffer.order(ByteOrder.BIG_ENDIAN);
                                sendBuffer.put("HICON".getBytes());//5
                                sendBuffer.putShort((short) pairId);
                                sendBuffer.put(type);//1
                                sendBuffer.put((byte) 0xB0);//1
                                sendBuffer.put(ver);//1
                                sendBuffer.putInt(frameId);//4

                                // flip sets the limit to the bytes written, so only the packet,
                                // not the whole 1500-byte array, is sent.
                                sendBuffer.flip();
                                channel.send(sendBuffer, remoteAddress);
                                state.slots[d].lastRequestTime = requestTime;
                                state.slots[d].retryCount++;
                            }
                        }
                    }
                }
            }
        }
        /************** 请求缺失的分片 **************/
        int sendCount = 0;
        // Third phase sends one NACK per missing slice of frames that are still incomplete and
        // above the last delivered id.
        for (int d = 0; d < 60; d++) {
            if (frames.get(d).frameId == 0) {
                continue;
            }
            // 未组帧完成、分片停止到达超过20毫秒的帧
            if (frames.get(d).frameId > state.lastFrameId
                    && frames.get(d).completeTime == 0
                    && now - frames.get(d).lastPacketTime >= 20
                    && frames.get(d).nackCount < 4
                    && now - frames.get(d).lastNackTime >= 20) {
                boolean nackSent = false;
                int sliceCount = frames.get(d).sliceCount;
                // Each unset bit of the mask up to sliceCount is a missing slice and gets its own
                // packet.
                for (int e = 0; e < sliceCount; e++) {
                    int bit = e % 8;
                    int byteIndex = e / 8;
                    byte received = (byte) (frames.get(d).sliceMask[byteIndex] >> bit & 1);
                    if (received == 0) {
                        byte type = 3;
                        byte ver = 2;
                        int frameId = (int) frames.get(d).frameId;
                        int slice = e + 1;
                        int len = frames.get(d).frameLength;
                        // Offset and length assume every slice but the last carries fragmentSize
                        // bytes; with fragmentSize 970 and frameLength 2500, slice 3 gives offset
                        // 1940 and length 560.
                        int offset = (slice - 1) * fragmentSize;
                        int remaining = len - offset;
                        int length = remaining > fragmentSize ? fragmentSize : remaining;

                        Arrays.fill(sendBytes, (byte) 0x0);
                        sendBuffer = ByteBuffer.wrap(sendBytes);
                        sendBuffer.order(ByteOrder.BIG_ENDIAN);

                        // Slice request is 19 bytes: the 14-byte whole-frame layout with version
                        // 2, then 1-byte slice number, 16-bit offset and 16-bit length.
                        sendBuffer.put("HICON".getBytes());//5
                        sendBuffer.putShort((short) pairId);//2
                        sendBuffer.put(type);//1
                        sendBuffer.put((byte) 0xB0);//1
                        sendBuffer.put(ver);//1
                        sendBuffer.putInt(frameId);//4
                        sendBuffer.put((byte) slice);//1
                        sendBuffer.putShort((short) offset);//2
                        sendBuffer.putShort((short) length);//2

                        sendBuffer.flip();
                        channel.send(sendBuffer, remoteAddress);
                        nackSent = true;
                        sendCount++;
                    }
                }
                // A frame's round counts only if at least one packet went out.
                if (nackSent) {
                    frames.get(d).nackCount++;
                    frames.get(d).lastNackTime = now;
                }

                // Checked after a whole frame, so one frame may send more than 10 packets; once
                // over 10, no further frames are scanned this call.
                if (sendCount > 10) {
                    break;
                }
            }
        }
    }

    /**
     * Empties all 60 pool entries, keeping their data arrays, and clears every slot; info is wiped
     * except width and height, and status and updateTime are set from the arguments. handlePacket
     * passes the current values on a session change, so the 10-second timeout keeps running.
     */
    public void resetState(ArrayList<FrameBuffer> frames, int status, long ts) {
        for (int z = 0; z < 60; z++) {
            recycleFrame(frames.get(z), frames.get(z).data);
        }
        for (int z = 0; z < 6; z++) {
            resetSlot(state.slots[z]);
        }
        // Saved before the wipe and restored after it, so dimensions survive a reset.
        int height = state.info.height;
        int width = state.info.width;
        if (state.info != null) {
            state.info.status = 0;
            state.info.deviceId = "";
            state.info.height = 0;
            state.info.width = 0;
            state.info.streamId = 0;
            state.info.audioId = 0;
            state.info.quality = 0;
            state.info.updateTime = 0;
        }

        state.info.height = height;
        state.info.width = width;
        state.info.status = status;
        state.info.updateTime = ts;
        state.lastFrameId = 0; // 还没往上送显示
        state.lastDeliverTime = 0;
        // -1 makes the next type 3 packet's session id become current without a second reset.
        state.sessionId = -1;
        state.counter = 0;
        state.maxRequestedId = 0;
        ServerConfig.init();
    }

    /**
     * Marks the entry empty and installs the given array as its data; callers pass the entry's own
     * array, so its buffer is reused instead of reallocated.
     */
    public void recycleFrame(FrameBuffer frame, byte[] array) {
        if (frame == null) {
            return; // 防空保护
        }
        frame.frameId = 0;
        frame.length = 0;
        frame.sliceCount = 0;
        frame.receivedSlices = 0;
        frame.frameLength = 0;
        frame.firstPacketTime = 0;
        frame.lastPacketTime = 0;
        frame.completeTime = 0;
        Arrays.fill(frame.sliceMask, (byte) 0);
        frame.lastNackTime = 0;
        frame.nackCount = 0;
        frame.keyFrame = false;
        frame.data = array;
    }

    /**
     * frameId 0 frees the slot for registration.
     */
    public void resetSlot(FrameSlot slot) {
        if (slot == null) {
            return;
        }
        slot.addTime = 0;
        slot.frameId = 0;
        slot.lastRequestTime = 0;
        slot.retryCount = 0;
    }

    /**
     * 解析带宽信息
     */
    public void parseStats(String stats) throws JSONException {
        // Expects a JSON array of objects with int keys tp, cur, avg and Re; a missing key throws
        // JSONException, which stops the loop, but entries already stored stay.
        JSONArray jsonArray = new JSONArray(stats);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            int tp = jsonObject.getInt("tp");
            int cur = jsonObject.getInt("cur");
            int avg = jsonObject.getInt("avg");
            int re = jsonObject.getInt("Re");
            // tp values outside 1 to 4 are skipped without error.
            int z = tp - 1;
            if (z >= 0 && z < 4) {
                state.links[z].current = cur;
                state.links[z].average = avg;
                state.links[z].resendCount = re;
                state.links[z].type = tp;
            }
        }
    }

    public void deliverInOrder(ArrayList<FrameBuffer> frames) {
        long now = System.currentTimeMillis();
        // At most one frame per call and one per 10 ms; before any delivery lastDeliverTime is 0,
        // so this never blocks startup.
        if (now - state.lastDeliverTime < 10) {
            return;
        }
        boolean startTag = state.lastFrameId <= 0;
        // The expected next id is lastFrameId + 1; 2 is used before any delivery, but startup
        // picks a key frame instead.
        long lastFrameId = state.lastFrameId == 0 ? 2 : state.lastFrameId + 1;
        int newFrameIdx = -1;
        int minIdx = -1;
        int completeIdx = -1;
        long newFrameId = -1;
        long serverMaxFrameId = -1;
        long minCompleteFrameId = -1;
        // One pass finds the expected next frame, the lowest buffered id above the last delivered
        // one, and the lowest complete key frame.
        for (int q = 0; q < 60; q++) {
            if (frames.get(q).frameId == 0) {
                continue;
            }
            if (frames.get(q).frameId > state.lastFrameId) {
                if (frames.get(q).frameId == lastFrameId) {
                    newFrameIdx = q;
                }
                if (newFrameId == -1 || frames.get(q).frameId < newFrameId) {
                    newFrameId = frames.get(q).frameId;
                    minIdx = q;
                }
                if (serverMaxFrameId == -1 || frames.get(q).frameId > serverMaxFrameId) {
                    serverMaxFrameId = frames.get(q).frameId;
                }
                if (frames.get(q).receivedSlices == frames.get(q).sliceCount && frames.get(q).keyFrame == true) {
                    if (minCompleteFrameId == -1 || frames.get(q).frameId < minCompleteFrameId) {
                        minCompleteFrameId = frames.get(q).frameId;
                        completeIdx = q;
                    }
                }
            }
        }


        // At startup only a complete key frame starts delivery; after that the expected frame goes
        // out once complete, and if it is missing or incomplete, delivery waits until 300 ms after
        // the last one and then sends the lowest buffered frame, complete or not.
        if (startTag) {
            // 随机接收，等任一关键帧就开始
            newFrameIdx = completeIdx != -1 ? completeIdx : -1;
        } else {
            if (newFrameIdx == -1 || frames.get(newFrameIdx).receivedSlices != frames.get(newFrameIdx).sliceCount) {
                if (System.currentTimeMillis() - state.lastDeliverTime < 300) {
                    newFrameIdx = -1;
                } else {
                    newFrameIdx = minIdx;
                }
            }
        }
        if (newFrameIdx != -1) {
            FrameBuffer newFrame = frames.get(newFrameIdx);
            // Count of skipped ids; after 50, delivering 53 gives 2.
            long loss = newFrame.frameId - state.lastFrameId - 1;
            if (loss > 0) {
                String log = " ---------------receiver handle loss =" + loss
                        + " cur=" + state.lastFrameId + " new=" + newFrame.frameId;
                ServerConfig.init();
            }
            byte[] b = newFrame.data;
            // The sink gets the entry's own data array; recycleFrame keeps that same array in the
            // pool, and a later frame placed in this entry overwrites it.
            sink.queueFrame(newFrame.frameId, b, newFrame.frameLength, newFrame.keyFrame);
            if (state.lastDeliverTime <= 0) {
                ServerConfig.init();
            }
            state.lastFrameId = newFrame.frameId;
            state.lastDeliverTime = now;
            recycleFrame(newFrame, b);
        }
    }

    /**
     * Returns the current value of the highest-indexed link with stats, or 0 if none; with tp 1
     * and 3 reported, tp 3's value is returned.
     */
    public int getCurrentBitrate() {
        int bitrate = 0;
        for (int m = 0; m < 4; m++) {
            if (state.links[m].type != -1) {
                bitrate = state.links[m].current;
            }
        }
        return bitrate;
    }

    /**
     * 发送心跳
     */
    public int sendHeartbeat(DatagramChannel dc) throws IOException {
        // Heartbeat is 10 bytes with version byte 0; returns the byte count from
        // DatagramChannel.send, which in non-blocking mode is 0 if the socket had no room.
        byte type = 3;

        Arrays.fill(sendBytes, (byte) 0x0);
        sendBuffer = ByteBuffer.wrap(sendBytes);
        sendBuffer.order(ByteOrder.BIG_ENDIAN);

        sendBuffer.put("HICON".getBytes());//5
        sendBuffer.putShort((short) pairId);//2
        sendBuffer.put(type);//1
        sendBuffer.put((byte) 0xB0);//1
        sendBuffer.put((byte) 0);//1

        sendBuffer.flip();
        return dc.send(sendBuffer, remoteAddress);
    }

    /**
     * Reads from the buffer's start, with len as the datagram length; it returns -1 for len 0 or
     * less and len - 1 otherwise, and both loops ignore the value.
     */
    public int handlePacket(DatagramChannel dc, ByteBuffer buffer, int len, ArrayList<FrameBuffer> frames) throws IOException {
        if (len < 0) {
            ServerConfig.init();
            return -1;
        }
        if (len == 0) {
            return -1;
        }
        int flag = len - 1;
        byte[] magic = new byte[5];
        buffer.get(magic);
        // Datagrams without the five-byte magic prefix are dropped.
        if (magic[0] != 72
                || magic[1] != 73
                || magic[2] != 67
                || magic[3] != 79
                || magic[4] != 78) {
            return flag;
        }

        // Common header is 9 bytes: magic, 2-byte sender, type, and one byte that is skipped.
        buffer.getShort(); // 发送方
        byte type = buffer.get();
        buffer.get();

        // Type 4 sends the 17 bytes that follow the header back with this side's pairId; a shorter
        // datagram makes buffer.get throw BufferUnderflowException, which ends the current loop
        // round.
        if (type == 4) {
            // 原样回送 17 字节负载

            Arrays.fill(sendBytes, (byte) 0x0);
            sendBuffer = ByteBuffer.wrap(sendBytes);
            sendBuffer.order(ByteOrder.BIG_ENDIAN);

            sendBuffer.put("HICON".getBytes());
            sendBuffer.putShort((short) pairId);//2
            sendBuffer.put(type);//1
            sendBuffer.put((byte) 0xB0);//1

            byte[] echo = new byte[17];
            buffer.get(echo);
            sendBuffer.put(echo);

            sendBuffer.flip();
            dc.send(sendBuffer, remoteAddress);
        } else if (type == 2) {
            // Accepted only after a status packet (status 1) and once the decoder is ready; the
            // first one moves status to 2, so later type 2 packets are dropped.
            if (state.info.status != 1) {
                return flag;
            }
            buffer.getInt();
            if (!sink.decoderReady) {
                return flag;
            }
            if (state.info.status == 1) {
                state.info.status = 2;
                ServerConfig.init();
            }


            // Up to fragmentSize bytes after the skipped int are queued with frame id 1 and
            // keyFrame false.
            byte[] header = new byte[Math.min(fragmentSize, buffer.remaining())];
            buffer.get(header);
            sink.queueFrame(1, header, header.length, false);
        } else if (type == 1) {
            // Status layout after the header: stream type, codec type, 8-byte pts, 10-byte device
            // id, one skipped byte, video and audio stream ids, quality, 2-byte stats length,
            // stats JSON, 1-byte text length, text.
            state.streamType = buffer.get();
            state.codecType = buffer.get();
            buffer.getLong(); // pts

            byte[] ids = new byte[10];
            Arrays.fill(ids, (byte) 0x0);
            buffer.get(ids);
            state.info.deviceId = new String(ids).trim();
            buffer.get();
            state.info.streamId = buffer.get(); // 视频流id
            state.info.audioId = buffer.get(); // audio流id
            byte quality = buffer.get(); // 质量

            if (state.info.quality != quality) {
                state.info.quality = quality;
            }
            // 统计信息 JSON 的长度
            short statsLength = buffer.getShort();

            // Length is a signed short, so only 1 to 32767 bytes of stats are read; JSON errors
            // are printed and the rest of the packet is still parsed.
            if (statsLength > 0) {
                byte[] stats = new byte[statsLength];
                buffer.get(stats);
                String log = " ---------------VideoStat: " + new String(stats);
                ServerConfig.init();

                try {
                    parseStats(new String(stats));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            byte textLength = buffer.get();
            // Signed byte length, so at most 127 bytes; a zero length leaves the previous
            // statusText.
            if (textLength > 0) {
                byte[] text = new byte[textLength];
                Arrays.fill(text, (byte) 0x0);
                buffer.get(text);
                state.statusText = new String(text);
            }

            // 1 开始发流包
            if (state.info.status == 0) {
                state.info.status = 1;
                ServerConfig.init();
            }
            long now = System.currentTimeMillis();
            // Only this packet type refreshes updateTime, so a sender that stops status packets
            // ends the round after 10 seconds even if video keeps arriving.
            state.info.updateTime = now;
            long replyTime = System.currentTimeMillis();
            // 最多每200毫秒回复一次
            if (state.lastHeartbeatTime == 0 || replyTime - state.lastHeartbeatTime >= 200) {
                state.lastHeartbeatTime = replyTime;


                // Reply is 33 bytes: the 9-byte header with type 1, 10 zero bytes, a fixed 8-byte
                // id zero-padded to 10, the status byte, then three zero bytes.
                Arrays.fill(sendBytes, (byte) 0x0);
                sendBuffer = ByteBuffer.wrap(sendBytes);
                sendBuffer.order(ByteOrder.BIG_ENDIAN);

                sendBuffer.put("HICON".getBytes());
                sendBuffer.putShort((short) pairId);//2
                sendBuffer.put(type);//1
                sendBuffer.put((byte) 0xB0);//1

                sendBuffer.putLong(0);//8
                sendBuffer.putShort((short) 0);//2

                byte[] id = new byte[10];
                Arrays.fill(id, (byte) 0x0);
                byte[] curDv = "HS000091".getBytes();
                System.arraycopy(curDv, 0, id, 0, curDv.length);
                sendBuffer.put(id);

                sendBuffer.put((byte) state.info.status);//1
                sendBuffer.put((byte) 0);//1
                sendBuffer.putShort((short) 0);

                sendBuffer.flip();
                dc.send(sendBuffer, remoteAddress);
            }
        } else if (type == 3) {
            int idx = -1;
            int emptyIdx = -1;
            long oldFrameId = -1;
            int oldIdx = -1;
            // Video slices carry a 25-byte header: the common 9 bytes, total slices, slice number,
            // 4-byte frame id, 4-byte session id, 2-byte slice stride and 4-byte frame length.
            if (len < 25) {
                return flag;
            }
            byte total = buffer.get(); // 帧总分片数
            // Read as a signed byte, so only slice numbers 1 to 127 pass the s < 0 check.
            int sn = buffer.get();     // 分片序号，从1开始

            int s = sn - 1;
            long frameSn = buffer.getInt();          // 帧序号
            long frameId = buffer.getInt();
            short packetSize = buffer.getShort();

            long frameLen = buffer.getInt();
            if (s < 0 || packetSize < 0 || len < 25) {
                return flag;
            }
            // 如果新的group,重置全局状态
            if (state.sessionId == -1 || state.sessionId != frameId) {
                resetState(frames, state.info.status, state.info.updateTime);
                state.sessionId = frameId;
            }

            int bit = s % 8;
            int byteIndex = s / 8;
            long now = System.currentTimeMillis();
            // Slices of frames already delivered or skipped are ignored.
            if (frameSn > state.lastFrameId) {
                // Entries at or above the last delivered id are kept and the one for this frame is
                // found; older ones are recycled and, like empty ones, become candidates, ending
                // with the highest free index. The lowest-id non-key frame is kept as the eviction
                // choice.
                for (int q = 0; q < 60; q++) {
                    if (frames.get(q).frameId != 0) {
                        if (frames.get(q).frameId >= state.lastFrameId) {
                            if (frames.get(q).frameId == frameSn) {
                                idx = q;
                            }
                        } else {
                            // 回收旧帧
                            recycleFrame(frames.get(q), frames.get(q).data);
                            emptyIdx = q;
                        }
                    } else {
                        emptyIdx = q;
                    }
                    // 记录最早的非关键帧，没有空位时覆盖它
                    if (frames.get(q).frameId != 0) {
                        if (frames.get(q).keyFrame == false) {
                            if (oldFrameId == -1 || frames.get(q).frameId < oldFrameId) {
                                oldFrameId = frames.get(q).frameId;
                                oldIdx = q;
                            }
                        }
                    }
                }

                // Order of preference: the frame's existing entry, then a free entry, then
                // evicting the oldest non-key frame.
                if (idx == -1) {
                    idx = emptyIdx != -1 ? emptyIdx : -1;
                }
                if (idx == -1) {
                    recycleFrame(frames.get(oldIdx), frames.get(oldIdx).data);
                    idx = oldIdx;
                }

                // The first slice to arrive for a frame sets its id, slice count, length and start
                // time.
                if (frames.get(idx).frameId == 0) {
                    frames.get(idx).frameId = frameSn;
                    frames.get(idx).sliceCount = total;
                    frames.get(idx).frameLength = (int) frameLen; // actual_length
                    frames.get(idx).firstPacketTime = now;
                }

                // 如果分片没收到
                if ((byte) (frames.get(idx).sliceMask[byteIndex] >> bit & 1) == 0) {

                    byte[] array = assemblyBytes;

                    // 25 字节包头之后为分片数据
                    int dataLen = len - 25;
                    // The payload must fit the scratch array and the datagram and land inside the
                    // frame's data at s * packetSize; with packetSize 970, s = 2 and 560 bytes, it
                    // fills bytes 1940 to 2499.
                    if (dataLen > array.length || dataLen > buffer.remaining()
                            || (long) s * packetSize + dataLen > frames.get(idx).data.length) {
                        return flag;
                    }
                    Arrays.fill(array, (byte) 0x0);

                    buffer.get(array, 0, dataLen);

                    System.arraycopy(array, 0, frames.get(idx).data, s * packetSize, dataLen);
                    frames.get(idx).sliceMask[byteIndex] = (byte) (frames.get(idx).sliceMask[byteIndex] | (1 << bit));
                    frames.get(idx).receivedSlices++;
                    frames.get(idx).lastPacketTime = now;
                    // 首个分片是否为 HEVC IDR（NAL 类型 19）
                    if (bit == 0 && byteIndex == 0) {
                        // After the 00 00 00 01 start code, (b & 0x7e) >> 1 takes bits 1 to 6 of
                        // the fifth byte as the NAL type; 0x26 gives 19.
                        frames.get(idx).keyFrame = (array[0] == 0 && array[1] == 0 && array[2] == 0 && array[3] == 1 && (array[4] & 0x7e) >> 1 == 19);
                    }


                    // The frame is complete when the distinct slice count reaches the total from
                    // its first slice.
                    if (frames.get(idx).receivedSlices == frames.get(idx).sliceCount) {
                        frames.get(idx).completeTime = now;
                    }

                }

                // Any slice of a frame clears its whole-frame slot, since slice NACKs take over
                // from there.
                for (int z = 0; z < 6; z++) {
                    if (state.slots[z].frameId == frameSn) {
                        resetSlot(state.slots[z]);
                    }
                }
            }
        } else if (type == 5) {
            // Audio layout: 4-byte sequence, signed 2-byte size, then data; packets are dropped
            // until audioOutput exists and is started.
            if (audioOutput == null || !audioOutput.started) {
                return flag;
            }
            long audioSeq = buffer.getInt();
            int dataSize = buffer.getShort();
            if (dataSize < 0 || dataSize > buffer.remaining()) {
                return flag;
            }
            byte[] audioData = new byte[dataSize];

            if (lastAudioSeq != 0) {
                // A gap of 2 or more means a sequence was skipped; e.g. 10 then 13.
                long gap = audioSeq - lastAudioSeq;
                if (gap >= 2) {
                    String log = " ---------------AudioStat READY aacDataSize=" + dataSize + " lastSeq=" + lastAudioSeq + " newSeq=" + audioSeq;
                    ServerConfig.init();
                }
            }
            // Updated before the size check below, so an oversized packet still advances the
            // sequence.
            lastAudioSeq = audioSeq;
            buffer.get(audioData);
            if (audioOutput.started && dataSize <= audioOutput.packetBuffer.length) {
                // 上一包尚未取走时计数
                if (audioOutput.pendingSize != 0) {
                    audioOutput.overrunCount++;
                }
                System.arraycopy(audioData, 0, audioOutput.packetBuffer, 0, dataSize);
                audioOutput.pendingSize = dataSize;
            }

        }
        return flag;
    }

    /**
     * Runs one client round: unconnected sends go to host:port, heartbeats go out about every
     * second, and the round ends on stop, after 10 seconds with no status packet, or on any
     * exception, with the channel and selector closed in finally.
     */
    public void runClientLoop(ArrayList<FrameBuffer> frames) {
        DatagramChannel dc = null;
        Selector selector = null;
        try {
            remoteAddress = new InetSocketAddress(host, port);
            selector = Selector.open();
            dc = DatagramChannel.open();
            dc.configureBlocking(false);
            dc.register(selector, SelectionKey.OP_READ);
            String log = " recv bufsize=" + dc.socket().getReceiveBufferSize();
            ServerConfig.init();
            // Requests a 512 KB receive buffer; the OS may grant a different size.
            dc.socket().setReceiveBufferSize(512 * 1024);
            log = " recv bufsize=" + dc.socket().getReceiveBufferSize();
            sendHeartbeat(dc);
            // Status 0 and the current time start the 10-second timeout for this round.
            resetState(frames, 0, System.currentTimeMillis());
            // Starting at 0 makes the first iteration send a second heartbeat at once.
            long lastHeartbeatTime = 0;

            while (true) {
                // The 10 ms timeout lets retransmission and delivery run even when no packets
                // arrive.
                selector.select(10);
                SystemClock.elapsedRealtime();
                Iterator<SelectionKey> keyIter = selector.selectedKeys().iterator();
                while (keyIter.hasNext()) {
                    SelectionKey key = keyIter.next();
                    if (key.isReadable()) {
                        DatagramChannel channel = (DatagramChannel) key.channel();
                        Arrays.fill(recvBytes, (byte) 0x0);
                        recvBuffer = ByteBuffer.wrap(recvBytes);
                        InetSocketAddress fromAddress = (InetSocketAddress) channel.receive(recvBuffer);
                        // flip sets the limit to the datagram's length, which handlePacket takes
                        // as len.
                        recvBuffer.flip();
                        int bufferLength = recvBuffer.limit();
                        // 实际解析流
                        handlePacket(dc, recvBuffer, bufferLength, frames);
                        recvBuffer.clear();
                    }
                    // Removing the key clears it from the selected set so it is not handled again.
                    keyIter.remove();
                }
                SystemClock.elapsedRealtime();
                sendRetransmitRequests(dc, frames);
                SystemClock.elapsedRealtime();
                deliverInOrder(frames);
                if (stopped) {
                    break;
                }
                SystemClock.elapsedRealtime();
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastHeartbeatTime > 1000) {
                    sendHeartbeat(dc);
                    lastHeartbeatTime = currentTime;
                }
                // 超过10秒没有收到状态包，重置后结束本轮
                if (currentTime - state.info.updateTime > 10000) {
                    resetState(frames, 0, currentTime);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dc != null) {
                    dc.close();
                }
                if (selector != null) {
                    selector.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one server round on a bound local port without heartbeats; each datagram's sender
     * becomes remoteAddress, so replies and NACKs go to the last sender. The round ends on stop,
     * on the 10-second status timeout, or on any exception.
     */
    public void runServerLoop(ArrayList<FrameBuffer> frames) {
        DatagramChannel dc = null;
        Selector selector = null;
        try {
            selector = Selector.open();
            dc = DatagramChannel.open();
            dc.socket().bind(new InetSocketAddress(port));
            dc.configureBlocking(false);
            dc.register(selector, SelectionKey.OP_READ);

            String log = " ---------------recvHandle serverPort=" + port;
            ServerConfig.init();
            log = " recv bufsize=" + dc.socket().getReceiveBufferSize();
            dc.socket().setReceiveBufferSize(512 * 1024);
            log = " recv bufsize=" + dc.socket().getReceiveBufferSize();
            resetState(frames, 0, System.currentTimeMillis());
            while (true) {

                selector.select(10);
                Iterator<SelectionKey> keyIter = selector.selectedKeys().iterator();

                while (keyIter.hasNext()) {
                    SelectionKey key = keyIter.next();

                    if (key.isReadable()) {
                        DatagramChannel channel = (DatagramChannel) key.channel();
                        Arrays.fill(recvBytes, (byte) 0x0);
                        recvBuffer = ByteBuffer.wrap(recvBytes);
                        remoteAddress = (InetSocketAddress) channel.receive(recvBuffer);
                        recvBuffer.flip();
                        int bufferLength = recvBuffer.limit();
                        handlePacket(dc, recvBuffer, bufferLength, frames);
                        recvBuffer.clear();
                    }
                    keyIter.remove();
                }
                // 拿到对端地址后才能发送重传请求
                if (remoteAddress != null) {
                    sendRetransmitRequests(dc, frames);
                }

                deliverInOrder(frames);
                if (stopped) {
                    break;
                }

                long currentTime = System.currentTimeMillis();
                // 超过10秒没有收到状态包，重置后结束本轮
                if (currentTime - state.info.updateTime > 10000) {
                    resetState(frames, 0, currentTime);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dc != null) {
                    dc.close();
                }
                if (selector != null) {
                    selector.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
        // The worker owns the pool for its whole life and reuses it across rounds, pausing 1
        // second between rounds until stopped is set.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FrameBuffer> frames = new ArrayList<>();
                for (int z = 0; z < 60; z++) {
                    FrameBuffer frame = new FrameBuffer();
                    Arrays.fill(frame.sliceMask, (byte) 0x0);
                    // Each entry holds up to 130 * 1024 = 133120 bytes, and slices that would land
                    // beyond it are dropped; the 60 entries take about 7.8 MB.
                    frame.data = new byte[130 * 1024];
                    frames.add(frame);
                }
                while (true) {
                    if (serverMode) {
                        runServerLoop(frames);
                    } else {
                        runClientLoop(frames);
                    }
                    if (stopped) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ServerConfig.init();
            }
        });
        // Maximum priority keeps the receive, retransmit and delivery loop responsive.
        worker.setPriority(Thread.MAX_PRIORITY);
        worker.start();
    }
}
