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
        if (controlUi.videoController == null) {
            return;
        }

        if (StreamSession.mode == 1) {
            Resolution streamInfo = controlUi.resolution;
            UdpClient.VideoChannelState udpState = controlUi.controlParams.videoChannel;
            if (streamInfo.height != 0 && streamInfo.width != 0) {
                UdpClient udpHandler = streamInfo.extra;
                if (udpHandler != null) {
                    UdpClient.VideoChannelState runtimeState = udpHandler.videoState;
                    runtimeState.levelA = udpState.levelA;
                    runtimeState.levelB = udpState.levelB;
                    runtimeState.levelC = udpState.levelC;
                    runtimeState.levelD = udpState.levelD;
                    if (runtimeState.requestFlag == 0) {
                        runtimeState.requestFlag = udpState.requestFlag;
                    }
                    if (runtimeState.resetFlag == 0) {
                        runtimeState.resetFlag = udpState.resetFlag;
                    }
                }
            }
            udpState = controlUi.controlParams.videoChannel;
            udpState.requestFlag = 0;
            udpState.resetFlag = 0;
        } else {
            UdpClient.AudioChannelState audioState = controlUi.controlParams.audioChannel;
            int control = controlUi.controlParams.speedLevel;
            audioState.levelA = controlUi.toPercent(controlUi.controlParams.steer);
            Resolution streamInfo = controlUi.resolution;
            audioState = controlUi.controlParams.audioChannel;
            if (streamInfo.height != 0 && streamInfo.width != 0) {
                UdpClient udpHandler = streamInfo.extra;
                if (udpHandler != null) {
                    UdpClient.AudioChannelState runtimeState = udpHandler.audioState;
                    runtimeState.levelA = audioState.levelA;
                    runtimeState.levelB = audioState.levelB;
                    runtimeState.levelC = audioState.levelC;
                }
            }
        }

        if (Math.abs(controlUi.controlParams.audioChannel.levelA) != 50 || Math.abs(controlUi.controlParams.audioChannel.levelB) != 90) {
            if (!controlUi.isSceneTypePlay) {
                CountdownTicker ticker = controlUi.gameRequest;
                if (ticker != null) {
                    ticker.resetSeconds();
                }
            }
        }

        controlUi.tickCount += 20;
        if (controlUi.tickCount >= 500) {
            int bitrate = 0;
            // 累计到 500 时通知 UI 线程
            if (controlUi.videoController != null) {
                StreamReceiver decoder = controlUi.videoController.decoder;
                if (null == decoder) {
                    bitrate = -1;
                } else {
                    bitrate = decoder.getCurrentBitrate();
                }
            }
            if (bitrate > 0) {
                controlUi.uiHandler.sendMessage(controlUi.uiHandler.obtainMessage(9, bitrate));
            }
            controlUi.tickCount = 0;
        }
    }
}
