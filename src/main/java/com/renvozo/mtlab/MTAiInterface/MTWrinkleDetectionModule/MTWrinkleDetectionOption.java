/*
 * Configures native wrinkle detection for the forehead, eye, naso and neck regions. syncOption()
 * writes the flag bitmask, the four per-region model types, adapteImage2Viedo and largeEdge into a
 * native option object owned by this instance. syncOption(long) writes the bitmask plus the
 * dilation, maskThreshold, refine, filterMin, tag, detFps and minFaceRatio values to an engine
 * handle the caller supplies. Public fields may be set in any order, but each takes effect only
 * when the sync call for its group runs, and clearOption resets only the bitmask.
 */
package com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineNativeBase;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTWrinkleDetectionOption extends MTAiEngineOption {

    @Retention(RetentionPolicy.SOURCE) public @interface OptionParas{}
    /**
     * Bits 0 to 3 select regions and bits 4 to 6 are the DEPEND_OUTSIDE and TIME switches; for
     * example FOREHEAD | NECK is 1 | 8 = 9.
     */
    public static final long MT_WRINKLE_DETECTION_ENABLE_NONE = 0;
    public static final long MT_WRINKLE_DETECTION_ENABLE_FOREHEAD = 1;
    public static final long MT_WRINKLE_DETECTION_ENABLE_EYE = 1 << 1;
    public static final long MT_WRINKLE_DETECTION_ENABLE_NASO = 1 << 2;
    public static final long MT_WRINKLE_DETECTION_ENABLE_NECK = 1 << 3;
    public static final long MT_WRINKLE_DETECTION_ENABLE_DEPEND_OUTSIDE_FACE = 1 << 4;
    public static final long MT_WRINKLE_DETECTION_ENABLE_DEPEND_OUTSIDE_SKIN_MASK = 1 << 5;
    public static final long MT_WRINKLE_DETECTION_ENABLE_TIME = 1 << 6;

    /**
     * These marker annotations have SOURCE retention and no members, so they are dropped at
     * compile time and check nothing at run time; the int constants below are plain values for the
     * matching model-type fields.
     */
    @Retention(RetentionPolicy.SOURCE) public @interface WDNasoModelType {}

    public static final int MT_WD_NASO_MODEL_RAW = 0;
    public static final int MT_WD_NASO_MODEL_MEDIUM = 1;

    @Retention(RetentionPolicy.SOURCE) public @interface WDNeckModelType {}

    public static final int MT_WD_NECK_MODEL_RAW = 0;
    public static final int MT_WD_NECK_MODEL_MEDIUM = 1;

    @Retention(RetentionPolicy.SOURCE) public @interface WDEyeModelType {}

    /**
     * Eye and forehead accept a third choice, LARGE = 2, which the naso and neck constants do not
     * define.
     */
    public static final int MT_WD_EYE_MODEL_RAW = 0;
    public static final int MT_WD_EYE_MODEL_MEDIUM = 1;
    public static final int MT_WD_EYE_MODEL_LARGE = 2;

    @Retention(RetentionPolicy.SOURCE) public @interface WDForeheadModelType {}

    public static final int MT_WD_FOREHEAD_MODEL_RAW = 0;
    public static final int MT_WD_FOREHEAD_MODEL_MEDIUM = 1;
    public static final int MT_WD_FOREHEAD_MODEL_LARGE = 2;

    public MTWrinkleDetectionOption() {
        // Field initializers have already set mNativeInstance to 0 when this body runs, so every
        // new instance requests a native object.
        if (0 == mNativeInstance) {
            // Creation runs as a Runnable passed to
            // MTAiEngineNativeBase.handleUnsatisfiedLinkError instead of being called directly;
            // mNativeInstance stays 0 unless that Runnable runs.
            MTAiEngineNativeBase.handleUnsatisfiedLinkError(new Runnable() {
                @Override
                public void run() {
                    mNativeInstance = nativeCreateInstance();
                }
            });
        }
    }

    @Override public void finalize() throws Throwable {
        try {
            // The destroy call sits inside try so that super.finalize still runs when the native
            // call throws.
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
        nativeSetMTWDNasoModelType(mNativeInstance, nasoModelType);
        nativeSetMTWDNeckModelType(mNativeInstance, neckModelType);
        nativeSetMTWDEyeModelType(mNativeInstance, eyeModelType);
        nativeSetMTWDForeheadModelType(mNativeInstance, foreheadModelType);
        // These two values go only to the option object and never to the engine, so changing them
        // takes effect through syncOption() rather than syncOption(long).
        nativeSetAdapteImage2Viedo(mNativeInstance, adapteImage2Viedo);
        nativeSetLargeEdge(mNativeInstance, largeEdge);
    }


    /**
     * 同步到native Engine
     */
    public void syncOption(long nativeEngine) {
        // Every value here targets the engine handle rather than mNativeInstance, so the caller
        // must pass a valid engine; syncOption() sends none of these fields.
        nativeEnableDetectWrinkleDetection(nativeEngine,option);
        nativeSetDilationForehead(nativeEngine,dilationForehead);
        nativeSetDilationEyeLeft(nativeEngine,dilationEyeLeft);
        nativeSetDilationEyeRight(nativeEngine,dilationEyeRight);
        nativeSetDilationNasoLeft(nativeEngine,dilationNasoLeft);
        nativeSetDilationNasoRight(nativeEngine,dilationNasoRight);
        nativeSetDilationNeck(nativeEngine,dilationNeck);
        nativeSetMaskThreshold(nativeEngine,maskThreshold);
        nativeSetRefineForehead(nativeEngine,refineForehead);
        nativeSetRefineNeck(nativeEngine,refineNeck);
        nativeSetFilterMin(nativeEngine,filterMin);
        nativeSetTagForehead(nativeEngine,tagForehead);
        nativeSetTagEye(nativeEngine,tagEye);
        nativeSetTagNaso(nativeEngine,tagNaso);
        nativeSetTagNeck(nativeEngine,tagNeck);
        nativeSetDetFps(nativeEngine,detFps);
        nativeSetMinFaceRatio(nativeEngine,minFaceRatio);
    }

    @Override
    public void clearOption() {
        // Only the bitmask and the native option are reset; the model types, dilations, thresholds
        // and other public fields keep their values for the next sync.
        option = 0;
        nativeClearOption(mNativeInstance);
    }

    @Override
    public long getNativeInstance() {
        return mNativeInstance;
    }

    @Override
    public int detectorType(){
        return 31;
    }

    private static native long nativeCreateInstance();
    private static native void nativeDestroyInstance(long instance);

    private static native void nativeClearOption(long instance);
    private static native void nativeSetOption(long instance, long option);
    private static native void nativeSetMTWDNasoModelType(long instance, int modelType);
    private static native void nativeSetMTWDNeckModelType(long instance, int modelType);
    private static native void nativeSetMTWDEyeModelType(long instance, int modelType);
    private static native void nativeSetMTWDForeheadModelType(long instance, int modelType);
    private static native void nativeEnableDetectWrinkleDetection(long instance, long option);
    private static native void nativeSetAdapteImage2Viedo(long instance, boolean adapteImage2Viedo);
    private static native void nativeSetDilationForehead(long instance, int dilationForehead);
    private static native void nativeSetDilationEyeLeft(long instance, int dilationEyeLeft);
    private static native void nativeSetDilationEyeRight(long instance, int dilationEyeRight);
    private static native void nativeSetDilationNasoLeft(long instance, int dilationNasoLeft);
    private static native void nativeSetDilationNasoRight(long instance, int dilationNasoRight);
    private static native void nativeSetDilationNeck(long instance, int dilationNeck);
    private static native void nativeSetMaskThreshold(long instance, int maskThreshold);
    private static native void nativeSetRefineForehead(long instance, int refineForehead);
    private static native void nativeSetRefineNeck(long instance, int refineNeck);
    private static native void nativeSetFilterMin(long instance, int filterMin);
    private static native void nativeSetTagForehead(long instance, int tagForehead);
    private static native void nativeSetTagEye(long instance, int tagEye);
    private static native void nativeSetTagNaso(long instance, int tagNaso);
    private static native void nativeSetTagNeck(long instance, int tagNeck);
    private static native void nativeSetLargeEdge(long instance, int largeEdge);
    private static native void nativeSetDetFps(long instance, int detFps);
    private static native void nativeSetMinFaceRatio(long instance, float minFaceRatio);

    /**
     * All four model types default to RAW, which is 0.
     */
    public int nasoModelType = MT_WD_NASO_MODEL_RAW;
    public int neckModelType = MT_WD_NECK_MODEL_RAW;
    public int eyeModelType = MT_WD_EYE_MODEL_RAW;
    public int foreheadModelType = MT_WD_FOREHEAD_MODEL_RAW;
    private long mNativeInstance = 0;

    public boolean adapteImage2Viedo = false;
    /**
     * Apart from adapteImage2Viedo and largeEdge, which syncOption() sends, every field from here
     * down is sent only by syncOption(long).
     */
    public int dilationForehead = 0;
    public int dilationEyeLeft = 0;
    public int dilationEyeRight = 0;
    public int dilationNasoLeft = 0;
    public int dilationNasoRight = 0;
    public int dilationNeck = 0;
    public int maskThreshold = -1;
    public int refineForehead = 90;
    public int refineNeck = 125;
    public int filterMin = 5;
    public int tagForehead = 80;
    public int tagEye = 120;
    /**
     * The four tag values rise in steps of 40, from 80 for the forehead to 200 for the neck.
     */
    public int tagNaso = 160;
    public int tagNeck = 200;
    public int largeEdge = 320;
    public int detFps = 15;
    public float minFaceRatio = 0.05f;
}
