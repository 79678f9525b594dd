package com.renvozo.mtlab.MTAiInterface.MTCgStyleModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTCgStyleOption extends MTAiEngineOption {
    public static final long MT_CGSTYLE_ENABLE_CGSTYLE = 1;
    public int deviceType;
    public boolean useBigModel;
    @Override public int detectorType() { return 8; }
}
