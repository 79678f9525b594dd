package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MT3DFace3D {
    public int faceID;
    public MT3DFace3DReconstructData face3DReconstructData;
    public float[] vecPerspectMVP;
    public float[] vecPerspectCameraParam;
    public float[] vecMeanFace;
    public float[] vecNeuFace;
}
