package com.renvozo.mtlab.MTAiInterface.common;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTAiEngineFrame {
    public MTAiEngineImage colorImage;
    public boolean captureFrame;
    public boolean firstFrame;
    public int frameTextureID;
    public int frameTextureW;
    public int frameTextureH;
}
