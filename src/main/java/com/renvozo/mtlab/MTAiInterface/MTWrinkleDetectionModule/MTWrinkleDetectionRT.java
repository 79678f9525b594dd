package com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTWrinkleDetectionRT {
    public int faceID;
    public float[] invPadPoint;
    public int length;
    public MTAiEngineImage image;
}
