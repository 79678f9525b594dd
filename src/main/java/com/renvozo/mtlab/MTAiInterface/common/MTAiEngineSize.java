package com.renvozo.mtlab.MTAiInterface.common;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTAiEngineSize {
    public int width;
    public int height;

    public MTAiEngineSize() {
    }

    public MTAiEngineSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
