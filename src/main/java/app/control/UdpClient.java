/*
 * Runs a UDP status link with a server address taken from ServerConfig. A background thread opens
 * a non-blocking DatagramChannel with a Selector, logs the header of each datagram it receives,
 * and on a timer sends a video or audio status packet depending on StreamSession.mode. Each
 * outgoing packet starts with a 14-byte big-endian header that buildPacket writes into the shared
 * sendBytes array, followed by a message-specific body. Setting stopped makes the loop send three
 * pings and exit; if receiveLoop ends any other way, startThread runs it again after a 1 s pause.
 */
package app.control;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Arrays;
import java.util.Iterator;

public class UdpClient {
	/**
	 * pairId goes into every header; sequence is incremented before each status send, so the first
	 * packet carries 1.
	 */
	public static class ChannelState {
		public int pairId;
		public int sequence;
		
		public ChannelState(int pairId) {
			super();
			this.pairId = pairId;
			this.sequence = 0;
		}
		
		
	};
	/**
	 * Sent as one byte followed by two shorts in sendAudioStatus.
	 */
	public static class AudioChannelState extends ChannelState {
		public int levelA = 50;
		public int levelB = 90;
		public int levelC = 90;
		
		public AudioChannelState(int pairId) {
			super(pairId);
		}
	};
	/**
	 * Each field is sent as one byte; requestFlag 1 and any nonzero resetFlag are cleared after a
	 * single send, so only one packet carries them.
	 */
	public static class VideoChannelState extends ChannelState {
		public int levelA = 50;
		public int levelB = 50;
		public int levelC = 50;
		public int levelD = 50;
		public int requestFlag = 0;
		public int resetFlag = 0;

		public VideoChannelState(int pairId) {
			super(pairId);
		}
	};

	public final String tag = UdpClient.class.getSimpleName();
	public boolean fastMode = false;
	/**
	 * Both 1500-byte arrays are zeroed and reused for every packet.
	 */
	public byte[] sendBytes = new byte[1500];
	public byte[] receiveBytes = new byte[1500];
	public ByteBuffer sendBuffer;
	public ByteBuffer receiveBuffer;
	public InetSocketAddress remoteAddress;
	public boolean stopped = false;
	/**
	 * Elapsed realtime at construction, truncated to int; it is sent unchanged in every header.
	 */
	public int baseTime = 0;
	public Thread thread;
	
	public AudioChannelState audioState;
	public VideoChannelState videoState;

	public UdpClient(int pairId) {	
		audioState = new AudioChannelState(pairId);
		videoState = new VideoChannelState(pairId);
		
		baseTime = (int)SystemClock.elapsedRealtime();
		remoteAddress = new InetSocketAddress(ServerConfig.getCmServerIp(), ServerConfig.cmServerPort);
	}

	/**
	 * Zeroes the buffer and writes 6 + 2 + 1 + 4 + 1 = 14 header bytes, leaving the position at 14
	 * for the caller to append the body; the flip before sending then limits the packet to header
	 * plus body.
	 */
	public final void buildPacket(int pairId, int msgId) { //处理输出流
		Arrays.fill(sendBytes, (byte) 0);
		sendBuffer = ByteBuffer.wrap(sendBytes);
		sendBuffer.order(ByteOrder.BIG_ENDIAN);
		
		//hi-play 6byte "HIPLAY" big
		sendBuffer.put("HIPLAY".getBytes());
		//pairID 2byte big
		sendBuffer.putShort((short)pairId);
		//1byte 0xB0
		sendBuffer.put((byte)0xB0);
		//本地时钟 4byte big
		sendBuffer.putInt(baseTime);
		//消息ID  1byte
		sendBuffer.put((byte)msgId);
    }

  //这个方法是创建Udp连接，与服务器交互、处理信息。在里面要连续不断的从输入流中读数据。
	public final void receiveLoop() {
		Selector selector = null;
		DatagramChannel channel = null;
		try {

			selector = Selector.open();
			// The channel is never bound explicitly; the first send binds it to an automatically
			// assigned local port, and replies arrive there.
			channel = DatagramChannel.open();
			channel.configureBlocking(false);
			channel.register(selector, SelectionKey.OP_READ);

			long lastTick = 0;
			while (true) {

				// Waits at most 25 ms, so the timer and the stop check still run when no datagram
				// arrives.
				selector.select(25);
				Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
				while (iter.hasNext()) {
					SelectionKey key = iter.next();
					if (key.isReadable()) {
						DatagramChannel clientChannel = (DatagramChannel) key.channel();
						Arrays.fill(receiveBytes, (byte) 0);
						receiveBuffer = ByteBuffer.wrap(receiveBytes);
						receiveBuffer.order(ByteOrder.BIG_ENDIAN);
						InetSocketAddress sourceAddress = (InetSocketAddress) clientChannel.receive(receiveBuffer);
						System.out
								.println("accept from：" + sourceAddress.getAddress().getHostAddress() + ":" + sourceAddress.getPort());
						
						// flip sets the limit to the number of bytes received, which parseHeader
						// uses as the datagram length.
						receiveBuffer.flip();
						int length = receiveBuffer.limit();
						parseHeader(receiveBuffer, length);
						receiveBuffer.clear();
						
					}

					// The key is removed so the same readiness event is not handled again on the
					// next pass.
					iter.remove();
				}

				if(stopped) {
					// Three pings go out after the current batch of reads, and then the loop exits
					// through the finally block, which closes the channel.
					for(int i=0; i< 3; i++){
						sendPing(channel);
					}
					break;		
				}
					
				// The interval is 25 ms, or 1000 ms when fastMode is set. Because lastTick starts
				// at 0, the first pass sends at once; after that, with 25 ms, a packet goes out
				// once at least 24 ms have passed.
				int interval = 25;
				if (fastMode)
					interval = 1000;
				long tick = SystemClock.elapsedRealtime();
				if (tick - lastTick >= interval - 1) { //定时循环消息
					if( StreamSession.mode == 1) {
						sendVideoStatus(channel);
					}else{
						sendAudioStatus(channel);
					}
					lastTick = tick;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (channel != null) {
					channel.close();
				}

				if (selector != null) {
					selector.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the 14-byte header and logs pairID and msgID; a shorter datagram is skipped. It always
	 * returns false.
	 */
	public final boolean parseHeader(ByteBuffer bb, int length) {
		if(bb == null || length < 14)
			return false;
			
		if (bb.get() == 'H' && bb.get() == 'I' && bb.get() == 'P' &&
				bb.get() == 'L' && bb.get() == 'A' && bb.get() == 'Y') { 
			int pairID = bb.getShort();
			bb.get();

			bb.getInt(); // 收到的本地时钟
			int msgID = bb.get();
			Log.w("", "---------controller parseHeader  msgID="+msgID+" pairID="+pairID);
			
			
		}
		return false;
	}
	/**
	 * Message ID 4 with a 16-byte zero body, making a 30-byte packet.
	 */
	public void sendPing(DatagramChannel channel) {
		ChannelState state = (StreamSession.mode==1)?videoState:audioState;
    	buildPacket(state.pairId, 4);
    	
		sendBuffer.putLong(0);
		sendBuffer.putLong(0);
		
		try {
			sendBuffer.flip();
			int sendSize = channel.send(sendBuffer, remoteAddress);
			if (sendSize < 0) {
				ServerConfig.init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	public void startThread() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Exceptions end receiveLoop; this loop then reopens the channel after 1 s, and
				// stops only when stopped is set, after calling ServerConfig.init.
				while (true) {
					receiveLoop();
					if(stopped) {
						ServerConfig.init();
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

		});
		thread.start();
	}
	
	/**
	 * Message ID 2: sequence (4 bytes), 0x04, levelA (1 byte), levelB and levelC (2 bytes each),
	 * making 14 + 10 = 24 bytes.
	 */
	public void sendAudioStatus(DatagramChannel channel) {
		buildPacket(audioState.pairId, 2);
		audioState.sequence++;
		sendBuffer.putInt(audioState.sequence);//消息序号 4 byte
		sendBuffer.put((byte)0x04);
		
		sendBuffer.put((byte) audioState.levelA);
		sendBuffer.putShort((short)audioState.levelB);
		sendBuffer.putShort((short)audioState.levelC);

		try {
			sendBuffer.flip();
			int sendSize = channel.send(sendBuffer, remoteAddress);
			if(sendSize < 0) {
				ServerConfig.init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Message ID 7: sequence, 0x04, 2, four levels and two flags, each one byte apart from the
	 * sequence, making 14 + 12 = 26 bytes. The byte casts keep only the low 8 bits, so a level of
	 * 300 is sent as 44.
	 */
	public void sendVideoStatus(DatagramChannel channel) {
		buildPacket(videoState.pairId, 7);
		videoState.sequence++;
		sendBuffer.putInt(videoState.sequence);
		sendBuffer.put((byte)0x04);

		sendBuffer.put((byte) 2);
		sendBuffer.put((byte) videoState.levelA);
		sendBuffer.put((byte) videoState.levelB);
		sendBuffer.put((byte) videoState.levelC);
		sendBuffer.put((byte) videoState.levelD);
		sendBuffer.put((byte) videoState.requestFlag);
		sendBuffer.put((byte) videoState.resetFlag);
		
		try {
			sendBuffer.flip();
			int sendSize = channel.send(sendBuffer, remoteAddress);
			if(sendSize < 0) {
				ServerConfig.init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The flags are cleared even when the send threw an exception.
		if(videoState.requestFlag == 1)
			videoState.requestFlag = 0;
		if(videoState.resetFlag != 0)
			videoState.resetFlag = 0;
	}
};
