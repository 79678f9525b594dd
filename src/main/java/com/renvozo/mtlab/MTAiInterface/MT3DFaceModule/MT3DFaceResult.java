package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MT3DFaceResult {
    public MT3DFace2D[] threeDFace25Ds_V1;
    public MT3DFace2D[] threeDFace25Ds_V2;
    public MT3DFace2D[] threeDFace2DBackGrounds;
    public MT3DFace3D[] threeDFace3Ds;
}
