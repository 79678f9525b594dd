package com.renvozo.mtlab.MTAiInterface.MTVelneVioModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTVelneVioResult {
    public MTVelneVio[] body;
}
