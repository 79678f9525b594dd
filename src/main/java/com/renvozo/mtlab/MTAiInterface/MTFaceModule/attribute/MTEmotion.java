package com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTEmotion {
    public float sadScore;
    public float neutralScore;
    public float smileScore;
    public float laughScore;
    public float surpriseScore;
    public float fearScore;
    public float angryScore;
    public float disgustScore;
}
