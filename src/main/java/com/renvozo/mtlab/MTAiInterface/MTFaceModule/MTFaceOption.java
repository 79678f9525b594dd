/*
 * Declares the face detector's enable flags as single bits for the inherited option word, combined
 * with bitwise OR, and returns detector type 0. For example MT_FACE_ENABLE_FACE |
 * MT_FACE_ENABLE_AGE gives 1 | 8 = 9, while MT_FACE_ENABLE_NONE equals the 0 that clearOption
 * writes.
 */
package com.renvozo.mtlab.MTAiInterface.MTFaceModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTFaceOption extends MTAiEngineOption {
    public static final long MT_FACE_ENABLE_NONE = 0;
    public static final long MT_FACE_ENABLE_FACE = 1;
    public static final long MT_FACE_ENABLE_AGE = 1 << 3;
    public static final long MT_FACE_ENABLE_GENDER = 1 << 4;
    public static final long MT_FACE_ENABLE_EMOTION = 1 << 6;
    public static final long MT_FACE_ENABLE_POSEESTIMATION = 1 << 7;
    public static final long MT_FACE_ENABLE_EAR = 1 << 9;
    public static final long MT_FACE_ENABLE_NECK = 1 << 10;
    public static final long MT_FACE_ENABLE_EYELID = 1 << 12;
    public static final long MT_FACE_ENABLE_REFINE_MOUTH = 1 << 14;
    /**
     * These shifts are int expressions widened to long; 1 << 17 is 131072, and a bit at 31 or
     * higher would need 1L.
     */
    public static final long MT_FACE_ENABLE_DL3D = 1 << 17;
    public int mode;
    public boolean asyncFd;
    public int faceQualityFilterMode;
    public boolean meshGeneration;
    public boolean asyncFr;
    public int maxFaceNum;
    public int fdIntervalFrame;
    public int fastFdInterval;
    public float fastMinimalFace;
    public float minimalFace;
    @Override public int detectorType() { return 0; }
}
