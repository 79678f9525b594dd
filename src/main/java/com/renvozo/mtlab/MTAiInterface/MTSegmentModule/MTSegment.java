package com.renvozo.mtlab.MTAiInterface.MTSegmentModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTSegment {
    public int textureID;
    public int textureWidth;
    public int textureHeight;
    public int width;
    public int height;
    public java.nio.ByteBuffer maskDataBuffer;
    public byte[] maskData;
}
