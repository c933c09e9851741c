/*
 * Keeps a UDP heartbeat with the server on one background thread. setRequest supplies the user ID
 * and token and, when the client is stopped, starts a HeartbeatRunner that calls runLoop, which
 * sends a JSON heartbeat about every 500 ms and reads replies through a Selector on the same
 * non-blocking channel. handleMessage turns end and warn replies into messages on
 * StreamSession.handler and pauses sending when a refcode fails the login check. Shared flags and
 * counters are accessed under the instance lock.
 */
package app.control;

import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garvirex.epgamer.bean.request.GeneralReqBean;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ApiEndpoints;

/**
 * UDP心跳客户端
 */
public class UdpHeartbeatClient {
    /**
     * Single shared client, created on demand by getInstance.
     */
    public static UdpHeartbeatClient instance = null;

    public final String TAG = UdpHeartbeatClient.class.getSimpleName();
    public final String host; // 服务器地址

    /**
     * Both buffers are 1500 bytes; a heartbeat JSON longer than that makes ByteBuffer.put throw,
     * which ends runLoop through its catch and leaves HeartbeatRunner to retry.
     */
    public byte[] sendBytes;
    public ByteBuffer sendBuffer;

    public byte[] receiveBytes;
    public ByteBuffer receiveBuffer;

    public InetSocketAddress address; // 发送地址

    public GeneralReqBean request; // 当前请求参数

    public int seq = 0; // 心跳包序号
    public boolean stopped = true; // 为 true 时循环停止
    public boolean paused = false; // 是否暂停发送
    // 退避算法
    public int connectCount = 1; // 退避轮次
    public int missCount = 1; // 暂停期间的等待计数
    public Thread worker; // 工作线程

    public UdpHeartbeatClient() {
        this.host = ApiEndpoints.serverHost;
        sendBytes = new byte[1500];
        receiveBytes = new byte[1500];
        // InetSocketAddress resolves host here, once, so every heartbeat goes to the address found
        // at construction.
        address = new InetSocketAddress(host, 30002);
    }

    /**
     * Synchronized on the class and rechecking null, so callers racing through getInstance still
     * create one client.
     */
    public static synchronized void ensureInstance() {
        if (null == instance) {
            instance = new UdpHeartbeatClient();
        }
    }

    public static UdpHeartbeatClient getInstance() {
        if (null == instance) {
            ensureInstance();
        }
        return instance;
    }

    /**
     * A new request restarts seq at 0, clears the pause and resets the backoff counters, all under
     * the same lock the getters use. The first request (at login) starts the heartbeat thread; it
     * stops itself when a heartbeat finds no request.
     */
    public void setRequest(GeneralReqBean request) {
        synchronized (this) {
            this.seq = 0;
            this.paused = false;
            this.connectCount = 1;
            this.missCount = 1;
            this.request = request;
            if (isStopped()) {
                setStopped(false);
                worker = new Thread(new HeartbeatRunner(this));
                worker.start();
            }
        }
    }

    public final void setStopped(boolean stopped) {
        synchronized (this) {
            this.stopped = stopped;
        }
    }

    public final void increaseMissCount() {
        synchronized (this) {
            this.missCount++;
        }
    }

    public final void setPaused(boolean paused) {
        synchronized (this) {
            this.paused = paused;
        }
    }

    public final void increaseConnectCount() {
        synchronized (this) {
            this.connectCount++;
        }
    }

    public final int getConnectCount() {
        synchronized (this) {
            return connectCount;
        }
    }

    public final int getMissCount() {
        synchronized (this) {
            return missCount;
        }
    }

    /**
     * seq restarts at 0 on each setRequest and this hands out the value before incrementing, so
     * the first heartbeat carries 0.
     */
    public final int nextSeq() {
        synchronized (this) {
            return seq++;
        }
    }

    public final boolean isStopped() {
        synchronized (this) {
            return stopped;
        }
    }

    public final boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    /**
     * Runs until stopped or until an exception, which is printed; the channel and selector are
     * closed in either case and HeartbeatRunner decides whether to call again.
     */
    public final void runLoop() {
        final int selectTimeOut = 500; // Selector select 超时时间
        final int intervalTimeMs = 499; // 发送时间间隔

        // 主要变量
        DatagramChannel channel = null; // 通道
        // 辅助变量
        long currTimeMs; // 当前时间
        // Starting at 0 makes the first unpaused pass send a heartbeat at once, since
        // elapsedRealtime, time since boot, already exceeds 499 ms.
        long prevTimeMs = 0; // 上次发送时间
        // 开始循环
        try {
            Selector selector = Selector.open(); // 打开通道选择器
            try {
                // 注册通道
                channel = DatagramChannel.open();
                channel.configureBlocking(false);
                // The channel is never bound or connected here; the first send binds it to a local
                // port, and replies to that port are read via the selector.
                channel.register(selector, SelectionKey.OP_READ);
                while (!isStopped()) {
                    // 是否处于暂停发送状态
                    if (isPaused()) {
                        // While paused, each pass sleeps one second and only counts: missCount
                        // climbs to 30 times connectCount, then connectCount steps up to at most
                        // 4, so the limits run 30, 60, 90, 120 and then stay. No heartbeat goes
                        // out meanwhile; an interrupt here ends runLoop through the catch.
                        Thread.sleep(1000);
                        if (getMissCount() < 30 * getConnectCount()) {
                            increaseMissCount();
                            continue;
                        }
                        if (getConnectCount() <= 3) {
                            increaseConnectCount();
                        }
                        continue;
                    }
                    // 查询通道是否准备好(超时500ms)
                    selector.select(selectTimeOut);
                    // select returns after 500 ms or as soon as a reply is readable; each handled
                    // key is removed so it is not seen again next pass.
                    Set<SelectionKey> keySet = selector.selectedKeys();
                    Iterator<SelectionKey> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        // 获取服务端回应
                        SelectionKey key = iterator.next();
                        if (key.isReadable()) {
                            DatagramChannel receiveChannel = (DatagramChannel) key.channel();
                            // Zero-filling first means bytes past the datagram read as zeros when
                            // handleMessage decodes the whole array.
                            Arrays.fill(this.receiveBytes, (byte) 0);
                            this.receiveBuffer = ByteBuffer.wrap(this.receiveBytes);
                            this.receiveBuffer.order(ByteOrder.BIG_ENDIAN);
                            InetSocketAddress fromAddress = (InetSocketAddress) receiveChannel.receive(this.receiveBuffer);
                            this.receiveBuffer.flip();
                            int receiveBytesNum = this.receiveBuffer.limit();
                            // Unparseable JSON throws here and ends runLoop through the catch
                            // below; a missing refcode reads as "".
                            handleMessage(this.receiveBytes, receiveBytesNum);
                            this.receiveBuffer.clear();
                        }
                        iterator.remove();
                    }
                    // 是否已经停止
                    if (isStopped()) {
                        break;
                    }

                    // 检查是否发送心跳包
                    // 任务执行时间 currtimems - prevtimems
                    currTimeMs = SystemClock.elapsedRealtime();
                    // A reply can wake select early, so the elapsed time is checked each pass and
                    // heartbeats go out no more often than every 499 ms.
                    if (currTimeMs - prevTimeMs < intervalTimeMs) {
                        continue;
                    }
                    // 发送心跳包
                    sendHeartbeat(channel);
                    prevTimeMs = currTimeMs;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                // 关闭所有对象
                try {
                    if (channel != null) {
                        channel.close();
                    }
                    if (selector != null) {
                        selector.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理服务器响应
     *
     * @param data   数据
     * @param length 长度
     * @return 是否成功
     * @throws JSONException JSON异常
     */
    public final boolean handleMessage(byte[] data, int length) throws JSONException {
        // length only rejects empty reads; the string is built from the whole array with the
        // platform charset.
        if (data == null || length <= 0) {
            return false;
        }
        String message = new String(data);
        JSONObject jsonObj = new JSONObject(message);
        if (!jsonObj.has("cmd")) {
            return false;
        }
        // 获取错误码
        int eCode;
        String command = jsonObj.getString("cmd");
        String retCode = jsonObj.optString("refcode"); // 错误码
        String msg = jsonObj.has("msg") ? jsonObj.getString("msg") : "";
        // end maps refcode to arg1: "5010" gives 5010, "4" or "004" gives 4, and an empty or other
        // refcode gives -9995; msg, or "" without one, rides in obj with what 1.
        if (command.equals("end") && StreamSession.handler != null) { // 退出/结束请求
            eCode = -9995;
            if (!TextUtils.isEmpty(retCode)) {
                if (retCode.equals("5010")) {
                    eCode = 5010;
                } else if (retCode.equals("4") || retCode.equals("004")) {
                    eCode = 4;
                }
            }
            Message endMessage = new Message();
            endMessage.what = 1;
            endMessage.arg1 = eCode;
            endMessage.obj = msg;
            StreamSession.handler.sendMessage(endMessage);
        }
        // warn is posted as what 19 with arg1 3; both posts are skipped while no session handler
        // is set.
        if (command.equals("warn") && StreamSession.handler != null) { // 警告
            Message warnMessage = new Message();
            warnMessage.what = 19;
            warnMessage.arg1 = 3;
            warnMessage.obj = msg;
            StreamSession.handler.sendMessage(warnMessage);
        }
        // 处理错误码
        if (!TextUtils.isEmpty(retCode) && !c.b.k.AppUtils.isLoginValid(c.b.k.AppUtils.parseStatus(retCode))) {
            setPaused(true);
        }
        return true;
    }

    /**
     * 发送心跳包
     *
     * @param channel 通道
     * @throws JSONException JSON异常
     */
    public final void sendHeartbeat(DatagramChannel channel) throws JSONException {
        String userID;
        String token;
        // 生成心跳包
        synchronized (this) {
            // With no request the client stops itself and interrupts the worker; runLoop then sees
            // stopped and exits, and HeartbeatRunner breaks out too.
            if (null == request) {
                // 请求参数尚未指定
                setStopped(true);
                if (this.worker != null) {
                    this.worker.interrupt();
                }
                return;
            }
            // Credentials are copied under the lock so a concurrent setRequest cannot mix two
            // requests in one packet.
            userID = request.getUserID();
            token = request.getToken();
        }
        // 构造JSON
        JSONObject jsonSend = new JSONObject();
        jsonSend.put("from", "userapp");
        jsonSend.put("userID", userID);
        jsonSend.put("token", token);
        jsonSend.put("seq", nextSeq());
        jsonSend.put("channelState", StreamSession.started ? 1 : 0);
        // 心跳包工具
        Arrays.fill(sendBytes, (byte) 0);
        this.sendBuffer = ByteBuffer.wrap(this.sendBytes);
        this.sendBuffer.order(ByteOrder.BIG_ENDIAN);
        this.sendBuffer.put(jsonSend.toString().getBytes());
        this.sendBuffer.flip(); // 重置
        // 发送心跳包
        try {
            channel.send(this.sendBuffer, this.address);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
