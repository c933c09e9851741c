/*
 * Tracks one sound effect through loading and playback: the asset file name and its descriptor,
 * the sound id from loading, the stream id from playing, and flags for looping, playing and
 * paused.
 */
package com.garvirex.epgamer.bean;

import android.content.res.AssetFileDescriptor;

public class SoundPlayBean {

    public String fileName;//文件名称
    /**
     * soundId comes from loading and streamId from a later play call, so streamId is meaningful
     * only after playback starts. Both read 0 until they are set.
     */
    public int streamId;//播放返回的streamid，用于控制播放
    public boolean loopPlay = false;//是否循环播放
    public boolean isPlaying = false;//是否正在播放
    public AssetFileDescriptor afd;//声音文件描述符
    public int soundId;//加载声音文件返回的声音id
    public boolean isPause = false;//是否是暂停

    public AssetFileDescriptor getAfd() {
        return afd;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSoundId() {
        return soundId;
    }

    public int getStreamId() {
        return streamId;
    }

    public boolean isLoopPlay() {
        return loopPlay;
    }

    public boolean isPause() {
        return isPause;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setAfd(AssetFileDescriptor afd) {
        this.afd = afd;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
