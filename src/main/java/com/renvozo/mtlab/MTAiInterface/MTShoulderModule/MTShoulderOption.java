package com.renvozo.mtlab.MTAiInterface.MTShoulderModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTShoulderOption extends MTAiEngineOption {
    public static final long MT_SHOULDER_ENABLE_SHOULDER = 1;
    @Override public int detectorType() { return 17; }
}
