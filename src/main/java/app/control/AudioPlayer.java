/*
 * Decodes AAC audio with a MediaCodec and plays it as 16-bit stereo PCM at 44100 Hz through an
 * AudioTrack. When audio is enabled, startDecode sets the paused flag and starts
 * AudioDecodeThread. That thread builds the output, starts playback, launches AudioWriteThread and
 * then runs decodeLoop repeatedly. decodeLoop feeds pendingSize bytes of packetBuffer to the codec
 * and copies each decoded buffer onto packetQueue as a packet, which AudioWriteThread polls and
 * writes to the track. Both threads sleep in 500 ms steps while paused, end once stopped is set,
 * and the writer releases the track on exit.
 */
package app.control;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import app.util.AppConfig;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class AudioPlayer {

    /**
     * Holds one decoded output buffer in a fixed 5000-byte array, with length counting the bytes
     * used; enqueue drops any output larger than the array.
     */
    private class AudioPacket {

		byte[] data= new byte[5000];
		int length; //收到的长度
	};

    private class AudioOutput {
    	AudioTrack track;
    	final int sampleRate;
    	final int channelConfig;
    	final int audioFormat;
    	
        public AudioOutput(final int sampleRate, final int channelConfig, final int audioFormat) {
			super();
			this.sampleRate = sampleRate;
			this.channelConfig = channelConfig;
			this.audioFormat = audioFormat;
		}
        
        public void release() {
			if(track != null) {
				track.stop();
				track.release();
			}
        }
        /**
         * Writes are non-blocking on API 23 and later, so the writer thread does not wait on a
         * full track buffer; older platforms use the blocking overload.
         */
        public void write(byte[] buffer, int length) {
        	if(buffer == null || length == 0 || track == null)
        		return;
			try {
				if (Build.VERSION.SDK_INT >= 23)
					track.write(buffer, 0, length, AudioTrack.WRITE_NON_BLOCKING);
				else
					track.write(buffer, 0, length);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
	/**
	 * Set to true by configureDecoder once a codec has started.
	 */
	public boolean started = false;
	
	/**
	 * Holds one compressed input; decodeLoop copies pendingSize bytes to the codec only when
	 * pendingSize is positive, then resets it to 0.
	 */
	public byte[] packetBuffer = new byte[1500];
	public int pendingSize;
	public MediaCodec decoder;
	/**
	 * Volatile because both worker threads read it to end their loops.
	 */
	public volatile boolean stopped = false;
	/**
	 * Shared by the decode thread (adds packets) and the write thread (polls them); every access
	 * locks the queue itself.
	 */
	public Queue<AudioPacket> packetQueue = new LinkedList<AudioPacket>();
	public AudioOutput output;
	public int overrunCount = 0;
	
	public void startDecode(){
		new StringBuilder(" ----------startDecode=").append(ServerConfig.audioEnabled).toString();
		if( ServerConfig.audioEnabled == true ) {
			// Mode 3 always starts paused; otherwise paused when loadAudioState() is nonzero.
			boolean paused = ((AppConfig.mode == 3) ? 1 : AppConfig.loadAudioState()) != 0;
			setPaused(paused);
			new AudioDecodeThread().start();
		}
	}
 
    /**
     * 初始化播放器
     */
    private void initOutput() {
    	// The buffer size is the platform minimum for these parameters, and MODE_STREAM means PCM
    	// is pushed in later through write.
    	output = new AudioOutput(44100,AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT);
    	output.release();
    	int bufferSize = AudioTrack.getMinBufferSize(
    			output.sampleRate, 
    			output.channelConfig, 
    			output.audioFormat);
    	output.track = new AudioTrack(
    			AudioManager.STREAM_MUSIC, 
    			output.sampleRate, 
    			output.channelConfig, 
    			output.audioFormat,
    			bufferSize, 
    			AudioTrack.MODE_STREAM);
    	
    }

	/**
	 * Synchronized because the flag is read by both worker threads and set by the caller of
	 * startDecode.
	 */
	public synchronized boolean isPaused() {
		return paused;
	}
    public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}
    public boolean paused = false;
    
    //播放线程
    private class AudioDecodeThread extends Thread {
		@Override
		public void run() {
			// The track is already playing before the writer starts, so the first packets can be
			// written straight away.
			initOutput();
			if(output != null && output.track != null) 
				output.track.play();
			new AudioWriteThread().start();
			// Each pass builds a new codec; after a configuration failure decodeLoop sets stopped,
			// which ends this loop.
			while (!stopped) {				
				decodeLoop();
			}
		}
    };
    
    private class AudioWriteThread extends Thread {
        @Override
        public void run() {
			while(!stopped) {
				// While paused, the queue is left untouched and the flag is checked again every
				// 500 ms.
				if(isPaused()) {	
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
					
				AudioPacket packet = dequeue();
				if( packet != null &&  packet.data != null && packet.length != 0 ){
					output.write(packet.data, packet.length);
				}
			}
			// Runs only after stopped is set, so the track is stopped and released once the writer
			// has finished using it.
			try {
				if(output != null) {
					output.release();
					output = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
    public final void decodeLoop() {

        try {
        	// This creates a new codec on every call; the finally block below releases it. A device
        	// that cannot configure one plays no audio.
        	if (!configureDecoder()) {
        		stopped = true;
        		return;
        	}
            ByteBuffer[] outputBuffers= decoder.getOutputBuffers();
        	MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    		while (!stopped) {
    			if(isPaused()) {
    				try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    				continue;
    			}
				if (pendingSize > 0) {
					// A timeout of -1 waits as long as needed for a free input slot, so this
					// thread blocks here until the codec accepts the data.
					int inIndex = decoder.dequeueInputBuffer(-1);
					if (inIndex >= 0) {
						ByteBuffer buffer;
						if (Build.VERSION.SDK_INT >= 21)
							buffer = decoder.getInputBuffer(inIndex);
						else
							buffer = decoder.getInputBuffers()[inIndex];

						if (buffer != null) {
							buffer.clear();
							buffer.put(packetBuffer, 0, pendingSize);
							// Queued with presentation time 0 and no flags.
							decoder.queueInputBuffer(inIndex, 0, pendingSize, 0, 0);
							pendingSize = 0;
						}
					}
				}

				// A timeout of 0 polls without waiting; negative results such as "try again" or
				// format changes are simply skipped.
				int outIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
				if (outIndex >= 0) {
					ByteBuffer buffer;
					if (Build.VERSION.SDK_INT >= 21)
						buffer = decoder.getOutputBuffer(outIndex);
					else
						buffer = decoder.getOutputBuffers()[outIndex];
					// The PCM is copied out so the codec buffer can be returned right away.
					byte[] outData = new byte[bufferInfo.size];
					buffer.get(outData);
					enqueue(bufferInfo.size, outData);
					buffer.clear();
					decoder.releaseOutputBuffer(outIndex, false);
				}

			}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
				if(decoder != null) {
					try {
						decoder.flush();
						decoder.stop();
					} finally {
						decoder.release();
						decoder = null;
					}
				}
				
				synchronized(packetQueue) {
					packetQueue.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

    }
    
	public void enqueue(int length ,byte[] bytes)
	{
		// For example, a 6000-byte output is dropped here because AudioPacket.data holds only 5000
		// bytes.
		if( length > 5000 ){
			ServerConfig.init();
			return;
		}
		AudioPacket packet = new AudioPacket();
		System.arraycopy(bytes, 0, packet.data, 0, length);
		packet.length = length;
		synchronized(packetQueue) {
			packetQueue.add(packet);
		}
	}
	
	public AudioPacket dequeue()
	{
		synchronized(packetQueue) {
			return packetQueue.poll();
		}
	}

	/**
	 * Sets up a decoder for ADTS-flagged AAC LC with 2 channels at 44100 Hz, using the fixed csd-0
	 * bytes below. It returns false if creation or configure throws; otherwise it starts the codec
	 * and returns true.
	 */
	public final boolean configureDecoder() {
		try {
			String mime = "audio/mp4a-latm"; // aac;
			decoder = MediaCodec.createDecoderByType(mime);
			MediaFormat mediaFormat = new MediaFormat();
			mediaFormat.setString(MediaFormat.KEY_MIME, mime);
			mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
			mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
			mediaFormat.setInteger("is-adts", 1);
			mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

			byte[] data = new byte[] { 0x12, 0x10 };
			ByteBuffer csd_0 = ByteBuffer.wrap(data);
			mediaFormat.setByteBuffer("csd-0", csd_0);

			decoder.configure(mediaFormat, null, null, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		if (decoder == null) {
			return false;
		}

		decoder.start();
		started = true;
		return true;
	}
  
};
