package com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTEyelidRealtimeOption extends MTAiEngineOption {
    public int modelType;
    @Override public int detectorType() { return 10; }
}
