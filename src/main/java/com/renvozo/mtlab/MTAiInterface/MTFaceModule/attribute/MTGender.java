package com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTGender {
    public int top = -1;
    public float maleScore;
    public float femaleScore;
}
