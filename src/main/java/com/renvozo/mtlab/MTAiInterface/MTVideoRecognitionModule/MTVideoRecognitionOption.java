/*
 * Stores a video-recognition flag bitmask and a total frame count and forwards them to native
 * code. syncOption() copies only the bitmask into the native option object created for each
 * instance. syncOption(long) enables the bitmask on the caller's engine handle and also passes
 * allFrameNum, which reaches the engine only on that path.
 */
package com.renvozo.mtlab.MTAiInterface.MTVideoRecognitionModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTVideoRecognitionOption extends MTAiEngineOption {

    @Retention(RetentionPolicy.SOURCE) public @interface OptionParas {}

    public static final long MT_VIDEO_RECOGNITION_ENABLE_NONE = 0;
    public static final long MT_VIDEO_RECOGNITION_ENABLE_RECOGNITION = 1;
    /**
     * RECOGNITION and TIME are bits 0 and 1, so enabling both sets option to 3.
     */
    public static final long MT_VIDEO_RECOGNITION_ENABLE_TIME = 1 << 1;

    public MTVideoRecognitionOption() {
        if (0 == mNativeInstance)
            mNativeInstance = nativeCreateInstance();
    }

    @Override public void finalize() throws Throwable {
        try {
            nativeDestroyInstance(mNativeInstance);
        } finally {
            super.finalize();
        }
    }

    /**
     * 同步到native
     */
    @Override
    public void syncOption() {
        nativeSetOption(mNativeInstance, option);
    }


    /**
     * 同步到native Engine
     */
    public void syncOption(long nativeEngine) {
        nativeEnableVideoRecognition(nativeEngine,option);
        nativeSetAllFrameNum(nativeEngine,allFrameNum);
    }

    @Override
    public void clearOption() {
        option = 0;
        nativeClearOption(mNativeInstance);
        // Because the count resets to 0, the next syncOption(long) sends a frame count of 0 unless
        // the caller assigns a new value first.
        allFrameNum = 0;
    }

    @Override
    public long getNativeInstance() {
        return mNativeInstance;
    }

    @Override public int detectorType() {
        return 9;
    }

    private static native long nativeCreateInstance();
    private static native void nativeDestroyInstance(long instance);
    private static native void nativeSetOption(long instance, long option);
    private static native void nativeClearOption(long instance);
    private static native void nativeEnableVideoRecognition(long instance, long option);
    private static native void nativeSetAllFrameNum(long instance, int allFrameNum);

    public int allFrameNum = 0;

    private long mNativeInstance = 0;

}
