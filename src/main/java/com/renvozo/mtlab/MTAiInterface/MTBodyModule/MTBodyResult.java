package com.renvozo.mtlab.MTAiInterface.MTBodyModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineSize;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTBodyResult {
    public MTBody[] poseBodys;
    public MTBody[] contourBodys;
    public boolean normalize;
    public MTAiEngineSize size;
}
