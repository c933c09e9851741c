/*
 * Decodes an HEVC stream onto a Surface. setSurface starts a max-priority DecodeThread, which
 * calls initDecoder repeatedly until stopped. Each call creates a 640x480 codec, waits for the
 * header frame (sequence 1, kept in slot 60) and feeds it, then waits for regular frames. After
 * that it feeds the lowest-sequence stored frame on each pass and renders every decoded output to
 * the surface. queueFrame stores regular frames in slot sequence modulo 60; a slot counts as empty
 * when its sequence is 0, and the decode loop clears a slot after the codec takes its data.
 */
package app.control;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {

	/**
	 * Capacity is 133121 bytes; a sequence of 0 marks the slot as empty.
	 */
	public static class FrameBuffer {
		public byte[] data = new byte[133121];

		public volatile long sequence;
		public boolean keyFrame;
		public int length;
	};

	public volatile boolean decoderReady = false;
	public volatile boolean stopped = false;
	public MediaCodec decoder;
	public Surface surface;
	public volatile boolean framesStarted = false; //decode thread waits for frames after the header
	public volatile boolean headerArrived = false;
	/**
	 * Slots 0 to 59 form the ring of frames, and slot 60 holds the header frame.
	 */
	public FrameBuffer[] frameBuffers = new FrameBuffer[61];

	public VideoDecoder() {
	}

	public final void initDecoder() {
		for (int i = 0; i < frameBuffers.length; i++) {
			if (i < 60 || frameBuffers[i] == null)
				frameBuffers[i] = new FrameBuffer();
		}
			
		boolean decoderState = true;
		try {
			decoder = MediaCodec.createDecoderByType("video/hevc");
		} catch (IOException e1) {
			e1.printStackTrace();
			decoderState = false;
		}

		if (decoderState) {
			try {
				MediaFormat format;			
				// The codec is configured for 640x480, with frame-rate 60 as a hint.
				format = MediaFormat.createVideoFormat("video/hevc", 640, 480);
				format.setInteger("frame-rate", 60);
				decoder.configure(format, surface, null, 0);
				decoder.start();
				decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
			} catch (Exception e) {
				e.printStackTrace();
				decoderState = false;
			}
		}
		if (!decoderState) {
			return;
		}

		// decoderReady is set only after the codec has started; until then queueFrame ignores
		// every frame.
		decoderReady = true;
		
		decoder.setOnFrameRenderedListener(new FrameRenderListener(this), null);

		try {

			Log.i("VideoDecoder","===start DecodeThread input num=" + decoder.getInputBuffers().length);
			Log.i("VideoDecoder","===start DecodeThread=== output num=" + decoder.getOutputBuffers().length);

			int inputNum = decoder.getInputBuffers().length;
			int outputNum = decoder.getOutputBuffers().length;
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

			while (!headerArrived) {
				if (stopped)
					return;
				Thread.sleep(10);
			}
			// The header is retried every 10 ms until the codec has a free input buffer.
			while (!feedInput(frameBuffers[60])) {
				Thread.sleep(10);
			}

			// framesStarted is set before the frame is stored, so its slot is waited for too.
			while (!framesStarted || nextFrame() == null) {
				if (stopped)
					return;
				Thread.sleep(10);
			}

			FrameBuffer oldBuffer = nextFrame();
			// The first stored frame is offered once for each input buffer the codec reported, and
			// its slot is then cleared.
			for (int i = 0; i < inputNum; i++) {
				feedInput(oldBuffer);
			}

			oldBuffer.sequence = 0;
			oldBuffer.length = 0;
			while (!stopped) {

				// The non-blocking feed clears the slot on success, so the next lowest sequence is
				// chosen on the next pass; on failure the same frame is tried again.
				FrameBuffer frame = nextFrame();
				if (frame != null) {
					if (feedInput(frame)) {
						oldBuffer = frame;
						oldBuffer.sequence = 0;
						oldBuffer.length = 0;
					}
				}

				int outIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
				if (outIndex >= 0) {					
					// Passing true renders the output buffer to the configured surface.
					decoder.releaseOutputBuffer(outIndex, true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (decoder != null) {
					try {
						decoder.flush();
						decoder.stop();
					} finally {
						decoder.release();
						decoder = null;
						if (stopped)
							surface = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs after every teardown but one on a stop before the first frame; DecodeThread then calls
		// initDecoder again unless stopped.
		ServerConfig.init();
	}

	public void queueFrame(long seq, byte[] frame, int frameSize, boolean keyFrame) {
		if( decoderReady == false )
			return;
		
		if (frame == null || frameSize <= 0 || frameSize > frame.length || seq < 0) {
			return;
		}

		int offset = 0;

		// For example, sequence 61 goes to slot 1 and sequence 60 to slot 0.
		int saveIndex = (int) (seq % 60);

		// The first 200 bytes are scanned for a 00 00 00 01 start code and anything before it is
		// dropped; a 1000-byte frame with the code at offset 4 is stored as 996 bytes.
		if (seq == 1) { //first frame with header
			headerArrived = true;

			saveIndex = 60;

			// stays -1 when no start code is found in the first 200 bytes
			offset = -1;
			for (int i = 0; i < 200 && i + 3 < frameSize; i++) {
				if (!(frame[i] == 0x00 && frame[i + 1] == 0x00 && frame[i + 2] == 0x00 && frame[i + 3] == 0x01)) {
					continue;
				}

				offset = i;
				break;
			}
			if (offset < 0) {
				return;
			}
			new StringBuilder("----------------------is header arrived! offset=").append(offset).toString();
			ServerConfig.init();
		} else {
			framesStarted = true;
		}

		// A slot that still holds an unconsumed frame triggers ServerConfig.init and is then
		// overwritten.
		if (frameBuffers[saveIndex].sequence != 0) {
			new StringBuilder("----------------------beeeeeeeeeeeeeeeeeep! saveSeq=").append(frameBuffers[saveIndex].sequence)
					.append(" newSeq").append(seq).toString();
			 ServerConfig.init();
		}
		if (frameSize > frameBuffers[saveIndex].data.length) {
			return;
		}
		System.arraycopy(frame, offset, frameBuffers[saveIndex].data, 0, frameSize - offset);
		frameBuffers[saveIndex].keyFrame = keyFrame;//是否关键帧
		frameBuffers[saveIndex].length = frameSize - offset;
		// sequence is written last; nextFrame treats a slot as filled only when both sequence and
		// length are nonzero.
		frameBuffers[saveIndex].sequence = seq;
	}

	public void setSurface(Surface sf) {
		surface = sf;
		DecodeThread thread = new DecodeThread();
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	private class DecodeThread extends Thread {
		@Override
		public void run() {
			// Each initDecoder call reallocates slots 0 to 59, discarding any queued frames; the header
			// slot is kept for the restarted codec.
			while (true) {
				if(stopped)
					break;
				initDecoder();
			}
		}
	};

	/**
	 * Polls for an input buffer without waiting and queues the frame with presentation time 0 and
	 * no flags; returns false when no buffer is free.
	 */
	public final boolean feedInput(FrameBuffer frame) {
		int inIndex = decoder.dequeueInputBuffer(0);
		if (inIndex >= 0) {
			ByteBuffer buffer;
			if (Build.VERSION.SDK_INT >= 21)
				buffer = decoder.getInputBuffer(inIndex);
			else
				buffer = decoder.getInputBuffers()[inIndex];

			if (buffer != null) {
				buffer.clear();

				buffer.put(frame.data, 0, frame.length);

				decoder.queueInputBuffer(inIndex, 0, frame.length, 0, 0);
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans slots 0 to 59 only, so the header slot is never returned; for example, slots holding
	 * 62 and 61 give 61, and null is returned when every slot is empty.
	 */
	public FrameBuffer nextFrame() {
		long minSequence = -1;
		int frameIndex = -1; //最小序列号
		for (int i = 0; i < 60; i++) { //返回一个sequence最小的frame
			if (frameBuffers[i].sequence != 0 && frameBuffers[i].length != 0) {
				if (minSequence == -1 || frameBuffers[i].sequence < minSequence) {
					minSequence = frameBuffers[i].sequence;
					frameIndex = i;
				}
			}
		}

		if (frameIndex != -1) {
			return frameBuffers[frameIndex];
		} else {
			return null;
		}
		
	}
};
