package com.renvozo.mtlab.MTAiInterface.MTMakeupModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTMakeupOption extends MTAiEngineOption {
    @Override public int detectorType() { return 13; }
}
