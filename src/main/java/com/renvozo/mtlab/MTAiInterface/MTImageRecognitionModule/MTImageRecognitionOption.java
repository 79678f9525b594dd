package com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTImageRecognitionOption extends MTAiEngineOption {
    public int deviceType;
    @Override public int detectorType() { return 11; }
}
