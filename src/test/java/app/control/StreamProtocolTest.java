/*
 * Checks how StreamReceiver handles HICON packets. Slices that arrive out of order are joined into
 * one frame. A missing slice is asked for again in a NACK and the frame then completes. A header
 * shorter than the MTU reaches the decoder whole. A receiver in server mode stops when asked even
 * while status packets keep arriving. Packets are built byte by byte in the test, and each frame
 * the receiver delivers is collected in Sink, keyed by sequence, for comparison.
 */
package app.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garvirex.epgamer.AppFlow;
import stubs.device.Car;
import stubs.device.VideoLink;

/** The wire rules the control screen rests on: HIPLAY packets, HICON slice reassembly and NACKs. */
@RunWith(RobolectricTestRunner.class)
public class StreamProtocolTest {

    /** Stands in for the HEVC decoder: keeps what the receiver delivers, by sequence. */
    static class Sink extends VideoDecoder {
        /**
         * A concurrent map, because tests that call receiver.start() fill it from the receiver's
         * worker while the test thread reads it.
         */
        final Map<Long, byte[]> frames = new ConcurrentHashMap<>();

        Sink() {
            // Set at construction so frames are taken from the first packet on.
            decoderReady = true;
        }

        @Override
        public void queueFrame(long seq, byte[] frame, int frameSize, boolean keyFrame) {
            // Keeps only the first frameSize bytes, so the stored array compares equal to the sent
            // frame even when the passed array is larger.
            frames.put(seq, Arrays.copyOf(frame, frameSize));
        }
    }

    @Before
    public void standIns() throws Exception {
        // Runs before every test.
        AppFlow.startStandIns();
    }

    /**
     * Builds the packet for slice sn (counted from 1) of a frame cut into packetSize pieces. The
     * header is 25 bytes before the payload. For sn 3, packetSize 100 and a 250-byte frame: off =
     * 200 and n = min(100, 50) = 50, so the packet is 75 bytes.
     */
    private static ByteBuffer slice(int total, int sn, int frameId, int packetSize, byte[] frame) {
        int off = (sn - 1) * packetSize;
        int n = Math.min(packetSize, frame.length - off);
        ByteBuffer b = ByteBuffer.allocate(25 + n);
        b.put("HICON".getBytes()).putShort((short) 9).put((byte) 3).put((byte) 0)
                .put((byte) total).put((byte) sn).putInt(frameId).putInt(77).putShort((short) packetSize).putInt(frame.length)
                .put(frame, off, n);
        // The buffer is flipped so handlePacket reads it from the start, and remaining() gives its
        // length.
        b.flip();
        return b;
    }

    @Test
    public void slicesArrivingOutOfOrderMakeOneKeyFrame() throws Exception {
        Sink sink = new Sink();
        StreamReceiver receiver = new StreamReceiver(sink, null, 9, "127.0.0.1", 1);
        ArrayList<StreamReceiver.FrameBuffer> frames = new ArrayList<>();
        // The receiver is given 60 frame buffers of 130 KiB each to assemble into.
        for (int i = 0; i < 60; i++) {
            StreamReceiver.FrameBuffer f = receiver.new FrameBuffer();
            f.data = new byte[130 * 1024];
            frames.add(f);
        }
        byte[] idr = new byte[250];
        Arrays.fill(idr, 4, 250, (byte) 7);
        idr[3] = 1;
        idr[4] = 19 << 1;
        // Slices 3 and 1 of frame 2 arrive, and slice 2 is held back.
        for (int sn : new int[]{3, 1}) {
            ByteBuffer b = slice(3, sn, 2, 100, idr);
            receiver.handlePacket(null, b, b.remaining(), frames);
        }
        receiver.deliverInOrder(frames);
        // With a slice still missing, nothing may reach the decoder.
        assertTrue(sink.frames.isEmpty());
        ByteBuffer b = slice(3, 2, 2, 100, idr);
        receiver.handlePacket(null, b, b.remaining(), frames);
        receiver.deliverInOrder(frames);
        // Once slice 2 arrives, all 250 bytes appear in their original order, under sequence 2.
        assertArrayEquals(idr, sink.frames.get(2L));
    }

    @Test
    public void aMissingSliceIsAskedForAndTheFrameCompleted() throws Exception {
        Car car = Car.start(ServerConfig.mtu, false);
        Sink sink = new Sink();
        StreamReceiver receiver = new StreamReceiver(sink, null, 9, Car.HOST, Car.VIDEO_PORT);
        receiver.start();
        try {
            // First waits, for up to 5 s, until more than three frames have come through normally.
            assertTrue(Car.await(() -> sink.frames.size() > 3, 5000));
            car.video.dropSliceOnce(2);
            // Waits until the frame that lost its slice has both been chosen and reached the sink,
            // which it can only do after the slice is sent again.
            assertTrue(Car.await(() -> car.video.droppedFrame() != 0 && sink.frames.containsKey(car.video.droppedFrame()), 5000));
            long id = car.video.droppedFrame();
            byte[] frame = car.video.frame(id);
            int mtu = ServerConfig.mtu;
            // Slice 2 starts at offset mtu, so the NACK's last value is its length, min(mtu,
            // length - mtu). For example, with mtu 1000 and a 1500-byte frame the NACK asks for
            // 500 bytes.
            assertArrayEquals(new int[]{(int) id, 2, mtu, Math.min(mtu, frame.length - mtu)}, car.video.lastNack());
            assertArrayEquals(frame, sink.frames.get(id));
        } finally {
            // Stops the receiver even when an assertion fails, so its worker doesn't outlive the
            // test.
            receiver.stopped = true;
        }
    }

    @Test
    public void aHeaderShorterThanTheMtuReachesTheDecoderAtItsSize() throws Exception {
        Sink sink = new Sink();
        StreamReceiver receiver = new StreamReceiver(sink, null, 9, "127.0.0.1", 1);
        // Without this state set, the header packet would not be the one the receiver is waiting
        // for.
        receiver.state.info.status = 1; // a status packet came: the header is awaited
        byte[] header = VideoLink.header();
        ByteBuffer b = ByteBuffer.allocate(13 + header.length);
        // A 13-byte prefix and then the header bytes themselves, with the length field equal to
        // the header's actual size.
        b.put("HICON".getBytes()).putShort((short) 9).put((byte) 2).put((byte) 0).putInt(header.length).put(header);
        b.flip();
        receiver.handlePacket(null, b, b.remaining(), null);
        // The header is expected as sequence 1, with exactly its own bytes.
        assertArrayEquals(header, sink.frames.get(1L));
    }

    @Test
    public void serverModeEndsOnStopWhileStatusPacketsKeepComing() throws Exception {
        StreamReceiver receiver = new StreamReceiver(new Sink(), null, 9, "127.0.0.1", 8896);
        receiver.serverMode = true;
        receiver.start();
        // The status packet takes 36 bytes, as the puts below add up.
        ByteBuffer status = ByteBuffer.allocate(36);
        status.put("HICON".getBytes()).putShort((short) 9).put((byte) 1).put((byte) 0)
                .put((byte) 1).put((byte) 2).putLong(0).put("CAR".getBytes()).put(new byte[7]).put((byte) 0)
                .put((byte) 9).put((byte) 0).put((byte) 1).putShort((short) 0).put((byte) 0);
        status.flip();
        try (DatagramChannel car = DatagramChannel.open()) {
            long start = System.currentTimeMillis();
            // Sends a status packet every 50 ms for as long as the worker is alive, up to 4 s.
            while (receiver.worker.isAlive() && System.currentTimeMillis() - start < 4000) {
                // duplicate() gives each send its own position, so the same packet can be sent
                // again and again.
                car.send(status.duplicate(), new InetSocketAddress("127.0.0.1", 8896));
                // Asks the receiver to stop after 500 ms while packets keep arriving. The loop
                // then ends as soon as the worker exits.
                if (System.currentTimeMillis() - start > 500) {
                    receiver.stopped = true;
                }
                Thread.sleep(50);
            }
        } finally {
            receiver.stopped = true;
        }
        // The worker must have ended within the 4 s window.
        assertFalse(receiver.worker.isAlive());
    }
}
