package com.renvozo.mtlab.MTAiInterface.MTSegmentModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTSegmentResult {
    public MTSegment halfBodySegment;
    public MTSegment wholeBodySegment;
    public MTSegment hairSegment;
    public MTSegment skySegment;
    public MTSegment headSegment;
    public MTSegment skinSegment;
    public MTSegment clothSegment;
    public MTSegment mutiClothSegment;
    public MTSegment mutiBodySegment;
    public MTSegment mutiHairSegment;
    public MTSegment mutiSkinSegment;
    public MTSegment faceContourSkinSegment;
}
