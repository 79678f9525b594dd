package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MT3DFace2D {
    public int faceID;
    public MT3DFace2DMesh face2DMesh;
    public float[] standVertsData;
}
