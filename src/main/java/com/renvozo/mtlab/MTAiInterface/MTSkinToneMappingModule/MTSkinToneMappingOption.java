/*
 * Holds a bitmask of skin-tone-mapping flags and pushes it to native code in two ways.
 * syncOption() copies the bitmask into a native option object that the constructor creates and
 * finalize destroys. syncOption(long) enables the same bits on an engine handle the caller
 * supplies. clearOption zeroes both the Java bitmask and the native object, so a later syncOption
 * sends 0.
 */
package com.renvozo.mtlab.MTAiInterface.MTSkinToneMappingModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTSkinToneMappingOption extends MTAiEngineOption {

    @Retention(RetentionPolicy.SOURCE) public @interface OptionParas{}
    /**
     * Each flag is a single bit to be ORed into the inherited option field; for example
     * COLOR_EXTRACT | COLOR_CORRECT is 1 | 2 = 3, and NONE adds nothing.
     */
    public static final long MT_COLOR_CORRECTION_ENABLE_NONE = 0;
    public static final long MT_COLOR_CORRECTION_ENABLE_COLOR_EXTRACT = 1;
    public static final long MT_COLOR_CORRECTION_ENABLE_COLOR_CORRECT = 1 << 1;
    public static final long MT_COLOR_CORRECTION_ENABLE_TIME = 1 << 2;
    public static final long MT_COLOR_CORRECTION_ENABLE_DEPEND_OUTSIDE = 1 << 3;

    public MTSkinToneMappingOption() {
        // Field initializers have already set mNativeInstance to 0 when this body runs, so every
        // new instance requests its own native object.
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
    public void syncOption(long nativeEngine){
        nativeEnableDetectSkinToneMapping(nativeEngine, option);
    }

    @Override
    public void clearOption() {
        option = 0;
        nativeClearOption(mNativeInstance);
    }

    @Override
    public long getNativeInstance() {
        return mNativeInstance;
    }

    @Override
    public int detectorType(){
        return 39;
    }

    private static native long nativeCreateInstance();
    private static native void nativeDestroyInstance(long instance);
    private static native void nativeClearOption(long instance);
    private static native void nativeSetOption(long instance, long option);
    private static native void nativeEnableDetectSkinToneMapping(long instance, long option);

    private long mNativeInstance = 0;
}
