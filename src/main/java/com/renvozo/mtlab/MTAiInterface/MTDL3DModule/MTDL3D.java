package com.renvozo.mtlab.MTAiInterface.MTDL3DModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTDL3D {
    public int nFaceID;
    public MTDL3DMesh dl3dMeshResult;
    public MTDL3DNet dl3dNetResult;
}
