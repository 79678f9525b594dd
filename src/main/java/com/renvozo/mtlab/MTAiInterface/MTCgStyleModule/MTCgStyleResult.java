package com.renvozo.mtlab.MTAiInterface.MTCgStyleModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTCgStyleResult {
    public MTCgStyle cgImage;
    public float[] cgMatrix;
}
