package com.renvozo.mtlab.MTAiInterface.MTShoulderModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTShoulderResult {
    public MTShoulder[] shoulders;
}
