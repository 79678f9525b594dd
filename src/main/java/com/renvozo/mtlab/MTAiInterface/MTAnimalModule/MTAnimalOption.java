package com.renvozo.mtlab.MTAiInterface.MTAnimalModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTAnimalOption extends MTAiEngineOption {
    public static final long MT_ANIMAL_ENABLE_ANIMAL = 1;
    @Override public int detectorType() { return 4; }
}
