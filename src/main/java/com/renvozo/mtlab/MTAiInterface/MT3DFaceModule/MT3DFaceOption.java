package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MT3DFaceOption extends MTAiEngineOption {
    public static final long MT_3DFACE_ENABLE_3DFACE_2D = 1;
    public static final long MT_3DFACE_ENABLE_3DFACE_3D = 1 << 1;
    public static final long MT_FACE_25D_V1 = 1;
    public static final long MT_FACE_25D_V2 = 1 << 1;
    public static final long MT_FACE_2D_BACKGROUND = 1 << 2;
    public float fovAngle;
    public long Reconstruct2DMode;
    @Override public int detectorType() { return 5; }
}
