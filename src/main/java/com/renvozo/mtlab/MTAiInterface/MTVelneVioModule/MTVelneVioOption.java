package com.renvozo.mtlab.MTAiInterface.MTVelneVioModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTVelneVioOption extends MTAiEngineOption {
    public static final long MT_VELNEVIO_ENABLE_BOX = 1;
    public static final long MT_VELNEVIO_ENABLE_POSE = 1 << 1;
    public int detectPeriod;
    public boolean enforceSingleBox;
    public int boxMultiPerson;
    @Override public int detectorType() { return 21; }
}
