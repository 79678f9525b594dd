package com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTWrinkleDetectionResult {
    public MTWrinkleDetectionRTResult rtResult;
}
