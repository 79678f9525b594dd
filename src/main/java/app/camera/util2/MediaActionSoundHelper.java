package app.camera.util2;

import android.content.Context;
import android.media.AudioManager;

import app.render.input.MediaActionSoundProxy;
import app.runtime.task.Task;
import app.runtime.task.TaskExecutor;

/**
 * 拍照音的加载与播放，按引用计数管理
 */
public class MediaActionSoundHelper {
    public AudioManager audioManager;
    public MediaActionSoundProxy soundPlayer;

    /**
     * Volatile because the background load task sets it and playCaptureSound reads it.
     */
    public volatile boolean loaded;
    /**
     * Counts init() calls not yet matched by release(). Only the first init loads, and only the
     * release that brings it back to 0 frees. Every init needs exactly one release.
     */
    public int refCount;
    public static MediaActionSoundHelper instance;

    public static MediaActionSoundHelper getInstance() {
        if (instance == null) {
            synchronized (MediaActionSoundHelper.class) {
                if (instance == null) {
                    instance = new MediaActionSoundHelper();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {

        refCount++;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MediaActionSoundHelper", "loadCaptureSound init start:" + refCount);
        }
        if (refCount > 1) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MediaActionSoundHelper", "loadCaptureSound init ignore");
            }
            return;
        }
        // The application context keeps the service independent of the caller's lifetime.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        soundPlayer = new MediaActionSoundProxy();
        //异步加载拍照音
        TaskExecutor.submit(new Task("load_default_shutter") {
            @Override
            public void execute() {
                try {
                    // The local copy keeps a concurrent release() that nulls the field from
                    // causing an NPE between the check and the call.
                    MediaActionSoundProxy player = soundPlayer;
                    if (player != null) {
                        player.load(0);
                        loaded = true;
                    }
                    if(CameraLog.isEnabled()){
                        CameraLog.logVerbose("MediaActionSoundHelper", "loadCaptureSound loaded");
                    }
                } catch (Exception e) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logErrorWithCause("MediaActionSoundHelper", "ignore load exception", e);
                    }
                }
            }
        });
        if(CameraLog.isEnabled()){
            CameraLog.logVerbose("MediaActionSoundHelper", "loadCaptureSound init complete");
        }
    }

    /**
     * 播放拍摄成功声音
     */
    public synchronized void playCaptureSound() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MediaActionSoundHelper", "playCaptureSound");
        }
        try {
            //判断是否加载了
            if (!loaded || audioManager == null || soundPlayer == null) {
                return;
            }
            //判断静音
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (volume == 0) {
                return;
            }
            // Uses the same index 0 passed to load in init.
            soundPlayer.play(0);
        } catch (Exception e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logErrorWithCause("MediaActionSoundHelper", "ignore exception", e);
            }
        }
    }

    public synchronized void release() {

        refCount--;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MediaActionSoundHelper", "releaseCaptureSound start:" + refCount);
        }
        if (refCount != 0) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MediaActionSoundHelper", "releaseCaptureSound ignore");
            }
            return;
        }
        loaded = false;
        if (audioManager != null) {
            audioManager = null;
        }
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        if(CameraLog.isEnabled()){
            CameraLog.logVerbose("MediaActionSoundHelper", "releaseCaptureSound complete");
        }
    }
}
