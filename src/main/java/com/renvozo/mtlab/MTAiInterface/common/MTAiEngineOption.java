package com.renvozo.mtlab.MTAiInterface.common;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public abstract class MTAiEngineOption {
    /** Bit set of what the module detects; 0 disables the module. */
    public long option;

    public abstract int detectorType();

    public void syncOption() {
    }

    public void clearOption() {
        option = 0;
    }

    public long getNativeInstance() {
        return 0;
    }
}
