package com.renvozo.mtlab.MTAiInterface.MTDL3DModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTDL3DOption extends MTAiEngineOption {
    public static final long MT_DL3D_ENABLE_NET = 1;
    public static final long MT_DL3D_ENABLE_MESH = 1 << 1;
    public static final long MT_DL3D_ENABLE_RIGGING = 1 << 4;
    @Override public int detectorType() { return 9; }
}
