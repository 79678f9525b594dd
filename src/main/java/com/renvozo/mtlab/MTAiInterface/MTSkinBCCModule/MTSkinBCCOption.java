package com.renvozo.mtlab.MTAiInterface.MTSkinBCCModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTSkinBCCOption extends MTAiEngineOption {
    @Override public int detectorType() { return 19; }
}
