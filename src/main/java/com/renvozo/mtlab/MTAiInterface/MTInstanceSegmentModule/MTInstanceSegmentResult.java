package com.renvozo.mtlab.MTAiInterface.MTInstanceSegmentModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTInstanceSegmentResult {
    public MTInstanceSegment[] segments;
}
