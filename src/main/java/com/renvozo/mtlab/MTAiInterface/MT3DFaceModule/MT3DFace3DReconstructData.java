package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MT3DFace3DReconstructData {
    public MT3DFace3DMesh Mesh3D;
    public MT3DFace3DPosture Posture;
}
