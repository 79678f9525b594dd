package com.renvozo.mtlab.MTAiInterface.MTHandModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTHandResult {
    public MTHand[] hands;
    public MTNail[] nails;
}
