package com.renvozo.mtlab.MTAiInterface.MTCsketchModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTCsketchOption extends MTAiEngineOption {
    @Override public int detectorType() { return 23; }
}
