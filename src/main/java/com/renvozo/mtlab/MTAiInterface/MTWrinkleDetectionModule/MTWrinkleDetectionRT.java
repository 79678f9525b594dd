package com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTWrinkleDetectionRT {
    public int faceID;
    public float[] invPadPoint;
    public int length;
}
