/*
 * Plays short sounds through one shared SoundPool, organised as groups. registerResource stores a
 * map of keyed SoundPlayBean objects under a new int id, and loadSoundResource loads each bean
 * into the pool and records its sound id. playResource and stopSound act on one bean by group id
 * and key. Each pool method returns with no effect while soundPool is null, so initSoundPool must
 * run before loading or playing; registering needs no pool. Once no groups remain, releaseResource
 * releases the pool and resets the id counter.
 */
package app.util;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.garvirex.epgamer.bean.SoundPlayBean;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    public final String tag = SoundManager.class.getSimpleName();
    public static SoundManager instance;
    public SoundPool soundPool;
    public boolean initialized = false;
    public HashMap<Integer, HashMap<String, SoundPlayBean>> resourceMap = new HashMap<>();
    /**
     * Highest id issued since the last full release; 0 means none, so valid ids start at 1.
     */
    public int lastResourceId = 0;

    public static synchronized void createInstance() {
        if (SoundManager.instance == null) {
            SoundManager.instance = new SoundManager();
        }
    }

    /**
     * Checks without the lock and defers to the synchronized createInstance, which checks again,
     * so only one instance is created.
     */
    public static SoundManager getInstance() {
        if (SoundManager.instance == null) {
            SoundManager.createInstance();
        }

        return SoundManager.instance;
    }

    //注册资源
    public int registerResource(HashMap<String, SoundPlayBean> soundPlayMap) {
        if (soundPlayMap == null) {
            return -2;
        }
        // Ids count up from the last one issued, so a released group's id is not given again while
        // others are registered. A null map is rejected with -2 and never stored.
        lastResourceId = lastResourceId+1;
        resourceMap.put(lastResourceId, soundPlayMap);
        return lastResourceId;
    }

    public void initSoundPool() {
        if (isInitialized()) {
            return;
        }
        // The flag is set before the pool is built, so a second call returns at the check above;
        // releaseResource clears it when it releases the pool.
        setInitialized(true);

        //AudioAttributes是一个封装音频各种属性的类
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        //设置音频流的合适的属性
        attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
        attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);

        SoundPool.Builder builder = new SoundPool.Builder();
        //设置最多可容纳16个音频流
        builder.setMaxStreams(16);
        //加载一个AudioAttributes
        builder.setAudioAttributes(attrBuilder.build());
        soundPool = builder.build();
    }

    public void loadSoundResource(int resourceId) {
        if (soundPool == null) {
            return;
        }
        // Ids above the last one issued are skipped; an id at or below it whose group was released
        // finds no map and returns.
        if (resourceId <= lastResourceId) {
            HashMap<String, SoundPlayBean> soundPlayBeans = resourceMap.get(resourceId);
            if (soundPlayBeans == null) {
                return;
            }

            for (Map.Entry<String, SoundPlayBean> entry : soundPlayBeans.entrySet()) {
                SoundPlayBean soundPlayBean = entry.getValue();
                int soundId = soundPool.load(soundPlayBean.getAfd(), 1);
                // SoundPool.load returns 0 on failure, so only a positive id is stored; a bean
                // without a positive sound id is skipped by play, stop and release.
                if (soundId > 0) {
                    soundPlayBean.setSoundId(soundId);
                }
            }
        }
    }

    public void playResource(int resourceId, String uniqueSoundKey) {
        if (soundPool == null) {
            return;
        }

        HashMap<String, SoundPlayBean> soundPlayBeans = resourceMap.get(resourceId);
        SoundPlayBean soundPlayBean = soundPlayBeans == null ? null : soundPlayBeans.get(uniqueSoundKey);
        if (soundPlayBean == null) {
            return;
        }

        if (soundPlayBean.getSoundId() > 0) {
            // A looping bean marked playing returns here, even when paused, so this call neither
            // restarts nor resumes it.
            if (soundPlayBean.isLoopPlay()) {
                if (soundPlayBean.isPlaying()) {
                    return;
                }
            }

            if (soundPlayBean.isPlaying()) {
                if (soundPlayBean.isPause()) {
                    // 暂停中的音频恢复播放
                    if (soundPool != null && soundPlayBean.getSoundId() > 0 && soundPlayBean.getStreamId() > 0
                            && soundPlayBean.isPause() && soundPlayBean.isPlaying()) {
                        soundPool.resume(soundPlayBean.getStreamId());
                        soundPlayBean.setPause(false);
                    }
                    return;
                } else {
                    // A one-shot sound still marked playing is stopped here and started again from
                    // the beginning below.
                    stopPlayback(soundPlayBean);
                }
            }
            //left volume
            float leftVolume = 1.0F;
            //right volume
            float rightVolume = 1.0F;
            //Play priority
            int priority = 1;
            //loop play
            int loopCount = soundPlayBean.isLoopPlay() ? -1 : 0;
            //play speed
            float rate = 1.0F;
            // A loopCount of -1 makes SoundPool loop until stopped, and 0 plays once. play returns
            // 0 on failure, leaving the bean's stream id and flags as they were.
            int streamId = soundPool.play(soundPlayBean.getSoundId(), leftVolume, rightVolume, priority, loopCount, rate);
            if (streamId > 0) {
                soundPlayBean.setStreamId(streamId);
                soundPlayBean.setPlaying(true);
                soundPlayBean.setPause(false);
            }
        }
    }

    public void stopSound(int resourceId, String uniqueSoundKey) {
        if (soundPool == null) {
            return;
        }
        HashMap<String, SoundPlayBean> soundPlayBeans = resourceMap.get(resourceId);
        SoundPlayBean soundPlayBean = soundPlayBeans == null ? null : soundPlayBeans.get(uniqueSoundKey);
        stopPlayback(soundPlayBean);
    }

    public void releaseResource(int resourceId) {

        if (soundPool != null && resourceMap != null) {
            HashMap<String, SoundPlayBean> soundMap = resourceMap.get(resourceId);
            if (soundMap != null) {
                for (Map.Entry<String, SoundPlayBean> entry : soundMap.entrySet()) {
                    SoundPlayBean soundPlayBean = entry.getValue();

                    if (soundPlayBean.getSoundId() > 0) {
                        if (soundPlayBean.isPlaying()) {
                            stopPlayback(soundPlayBean);
                        }

                        soundPool.unload(soundPlayBean.getSoundId());
                    }
                }
                resourceMap.remove(resourceId);
            }
        }

        //没有剩余资源时完全释放
        if (soundPool != null) {
            // Runs even when resourceId matched no group. Example: with groups 1 and 2 registered,
            // releasing 1 keeps the pool. Releasing 2 then empties the map and releases the pool,
            // so the next registerResource returns 1 and initSoundPool must run again before
            // loading.
            if (resourceMap.size() == 0) {
                soundPool.release();
                lastResourceId = 0;
                soundPool = null;
                setInitialized(false);
            }
        }
    }

    public void stopPlayback(SoundPlayBean soundPlayBean) {
        if (soundPool == null) {
            return;
        }
        if (soundPlayBean == null) {
            return;
        }
        if (soundPlayBean.getSoundId() > 0) {
            if (soundPlayBean.getStreamId() > 0) {
                // Stops only a bean with a loaded sound, a recorded stream and the playing flag
                // set; the stream id is kept while both flags are cleared.
                if (soundPlayBean.isPlaying()) {
                    soundPool.stop(soundPlayBean.getStreamId());
                    soundPlayBean.setPlaying(false);
                    soundPlayBean.setPause(false);
                }
            }
        }
    }

    public final synchronized void setInitialized(boolean isInitialized) {
        this.initialized = isInitialized;
    }

    public synchronized boolean isInitialized() {
        return this.initialized;
    }

}
