package com.renvozo.mtlab.MTAiInterface.MTCgStyleModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTCgStyle {
    public int textureID;
    public int textureWidth;
    public int textureHeight;
}
