package com.renvozo.mtlab.MTAiInterface.MTBodyModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTBodyOption extends MTAiEngineOption {
    public static final long MT_BODY_ENABLE_POSE = 1;
    public static final long MT_BODY_ENABLE_CONTOUR = 1 << 1;
    public static final long MT_BODY_ENABLE_HUMAN = 1 << 2;
    public int smooth_type;
    public float smooth_sigma;
    public boolean aiFilterContour;
    @Override public int detectorType() { return 3; }
}
