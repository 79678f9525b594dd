package com.renvozo.mtlab.MTAiInterface.MTHandModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTHandOption extends MTAiEngineOption {
    public static final long MT_HAND_ENABLE_GESTURE = 1;
    public static final long MT_HAND_ENABLE_POSE = 1 << 1;
    public static final long MT_HAND_ENABLE_NAIL = 1 << 2;
    public int maxHandNum;
    public int maxNailNum;
    @Override public int detectorType() { return 2; }
}
