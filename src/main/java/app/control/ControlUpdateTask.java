/*
 * Timer task that, each run, pushes control levels from ControlUI.mParam to the stream's UdpClient
 * and, every 25th run, posts the receiver bitrate to the main handler. StreamSession.mode 1 copies
 * the video channel and clears its one-shot flags; other modes copy the audio channel, with levelA
 * taken from the throttle.
 */
package app.control;

import app.scene.CountdownTicker;

import com.garvirex.epgamer.ControlUI;

import java.util.TimerTask;

public class ControlUpdateTask extends TimerTask {
    public final ControlUI controlUi;

    public ControlUpdateTask(ControlUI caller) {
        controlUi = caller;
    }

    @Override
    public void run() {
        // startControl sets mController before mResolution: a tick between the two waits for the next
        if (controlUi.mController == null || controlUi.mResolution == null) {
            return;
        }

        if (StreamSession.mode == 1) {
            Resolution streamInfo = controlUi.mResolution;
            UdpClient.VideoChannelState udpState = controlUi.mParam.videoChannel;
            // Both pair ids must be nonzero before anything is pushed; the local flags below are
            // still cleared when nothing was pushed.
            if (streamInfo.videoPairId != 0 && streamInfo.cmdPairId != 0) {
                UdpClient udpHandler = streamInfo.client;
                if (udpHandler != null) {
                    UdpClient.VideoChannelState runtimeState = udpHandler.videoState;
                    runtimeState.levelA = udpState.levelA;
                    runtimeState.levelB = udpState.levelB;
                    runtimeState.levelC = udpState.levelC;
                    runtimeState.levelD = udpState.levelD;
                    // A nonzero flag already on the client is kept; the local one only fills it
                    // when the client's copy is zero.
                    if (runtimeState.requestFlag == 0) {
                        runtimeState.requestFlag = udpState.requestFlag;
                    }
                    if (runtimeState.resetFlag == 0) {
                        runtimeState.resetFlag = udpState.resetFlag;
                    }
                }
            }
            udpState.requestFlag = 0;
            udpState.resetFlag = 0;
        } else {
            UdpClient.AudioChannelState audioState = controlUi.mParam.audioChannel;
            audioState.levelA = controlUi.toPercent(controlUi.mParam.throttle);
            Resolution streamInfo = controlUi.mResolution;
            if (streamInfo.videoPairId != 0 && streamInfo.cmdPairId != 0) {
                UdpClient udpHandler = streamInfo.client;
                if (udpHandler != null) {
                    UdpClient.AudioChannelState runtimeState = udpHandler.audioState;
                    runtimeState.levelA = audioState.levelA;
                    runtimeState.levelB = audioState.levelB;
                    runtimeState.levelC = audioState.levelC;
                }
            }
        }

        // Resets the ticker unless |levelA| is 50 and |levelB| is 90; for example 50 and -90 leave
        // it counting. Reads audioChannel in either mode.
        if (Math.abs(controlUi.mParam.audioChannel.levelA) != 50 || Math.abs(controlUi.mParam.audioChannel.levelB) != 90) {
            if (!controlUi.isControllerTypePlay) {
                CountdownTicker ticker = controlUi.idleTicker;
                if (ticker != null) {
                    ticker.resetSeconds();
                }
            }
        }

        // Adding 20 per run and firing at 500 means every 25th run; the counter resets whether or
        // not a message is sent.
        controlUi.tickCount += 20;
        if (controlUi.tickCount >= 500) {
            int bitrate = 0;
            // 累计到 500 时通知 UI 线程
            if (controlUi.mController != null) {
                StreamReceiver receiver = controlUi.mController.receiver;
                if (null == receiver) {
                    bitrate = -1;
                } else {
                    bitrate = receiver.getCurrentBitrate();
                }
            }
            // No receiver gives -1 and a zero reading gives 0; only a positive bitrate is posted,
            // as message 9.
            if (bitrate > 0) {
                controlUi.mMainHandler.sendMessage(controlUi.mMainHandler.obtainMessage(9, bitrate));
            }
            controlUi.tickCount = 0;
        }
    }
}
