/*
 * Prepares native code for the camera SDK and logs the total time taken. It first creates and
 * releases a one-stream SoundPool, then loads the dependent native libraries and the YUV utility
 * library.
 */
package app.camera.util2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.renvozo.library.camera.yuvutil.YuvUtils;

import app.nativelib.NativeLibLoader;
import render.util.TimeUtil;

/**
 * 相机SDK需要加载的so
 */
public class CameraSoLoader {

    //加载相机SO前预先创建并释放一个SoundPool
    public static void releaseTempSoundPool(){
        // Pre-LOLLIPOP devices use the legacy constructor on the system stream, and newer ones use
        // the builder with sonification attributes.
        SoundPool modifyAudio = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? new SoundPool (1, AudioManager.STREAM_SYSTEM, 0) : new SoundPool.Builder ().setMaxStreams (1).setAudioAttributes (new AudioAttributes.Builder ().setUsage (AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).setContentType (AudioAttributes.CONTENT_TYPE_SONIFICATION).build ())
                        .build ();
        modifyAudio.release ();
    }

    public static void loadNativeLibs(Context context) {
        long startTime = TimeUtil.now();
        // Any Throwable, including link errors, is caught and logged, so one failure skips the
        // later loads without reaching the caller.
        try {
            releaseTempSoundPool ();
            //加载依赖的so
            NativeLibLoader.loadLibraries (context);

            //加载yuv_util的so
            YuvUtils.loadLibrary ();

        } catch (Throwable tr){
            if(CameraLog.isEnabled()){
                CameraLog.logErrorWithCause("CameraSoHelper", "load exception", tr);
            }
        }
        if(CameraLog.isEnabled()){
            CameraLog.logVerbose("CameraSoHelper","cost time:" + TimeUtil.formatCost(TimeUtil.now() - startTime));
        }
    }
}
