/*
 * Collects teeth flags, two float thresholds, a mouth-mask switch and an optional strength array,
 * and splits them between two native targets. syncOption() sends the flag bitmask and both
 * thresholds to the native option object made in the constructor. syncOption(long) sends the
 * bitmask, the mask switch and the strengths to an engine handle the caller supplies. Each setting
 * therefore reaches only the target its sync path covers, and finalize releases the native object.
 */
package com.renvozo.mtlab.MTAiInterface.MTTeethModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTTeethOption extends MTAiEngineOption {

    @Retention(RetentionPolicy.SOURCE) public @interface OptionParas{};
    public static final long MT_TEETH_ENABLE_NONE = 0;
    public static final long MT_TEETH_ENABLE_CLASSIFY = 1;
    public static final long MT_TEETH_ENABLE_REFINE = 1 << 1;
    /**
     * TIME is bit 3 and DEPEND_OUTSIDE is bit 2, so REFINE | DEPEND_OUTSIDE is 2 | 4 = 6, and
     * adding TIME gives 14.
     */
    public static final long MT_TEETH_ENABLE_TIME = 1 << 3;
    public static final long MT_TEETH_ENABLE_DEPEND_OUTSIDE = 1 << 2;

    public MTTeethOption() {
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
     * 同步option到native
     */
    @Override
    public void syncOption() {
        nativeSetOption(mNativeInstance, option);
        nativeSetThreshold(mNativeInstance, fDownThreshold, fUpThreshold);
    }

    /**
     * 同步到native Engine
     */
    public void syncOption(long nativeEngine) {
        nativeEnableDetectTeeth(nativeEngine, option);
        nativeSetTeethUseMouthMask(nativeEngine, bUseMouthMask);
        nativeSetTeethStrengths(nativeEngine, nStrengths);
    }

    @Override
    public void clearOption() {
        option = 0;
        nativeClearOption(mNativeInstance);
        // The thresholds keep their current values; only the flags, strengths and mask switch are
        // reset, so nStrengths goes to the engine as null until it is reassigned.
        nStrengths = null;
        bUseMouthMask = false;
    }

    @Override
    public long getNativeInstance() {
        return mNativeInstance;
    }

    @Override
    public int detectorType(){
        return 26;
    }

    private static native long nativeCreateInstance();
    private static native void nativeDestroyInstance(long instance);
    private static native void nativeSetOption(long instance, long option);
    private static native void nativeEnableDetectTeeth(long instance, long option);
    private static native void nativeClearOption(long instance);
    private static native void nativeSetTeethStrengths(long instance, int[] strengths);
    private static native void nativeSetTeethUseMouthMask(long instance, boolean use);
    private static native void nativeSetThreshold(long instance, float fDownThreshold, float fUpThreshold);

    public float fDownThreshold = 0.1f;
    public float fUpThreshold = 0.4f;
    public int[] nStrengths = null;
    public boolean bUseMouthMask = false;

    private long mNativeInstance = 0;
}
