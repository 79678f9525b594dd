package com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTAge {
    public int value = -1;
    public float score;
    public int child_age;
}
