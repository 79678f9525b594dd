package com.renvozo.mtlab.MTAiInterface.MTInstanceSegmentModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTInstanceSegment {
    public int width;
    public int height;
    public byte[] segMask;
}
