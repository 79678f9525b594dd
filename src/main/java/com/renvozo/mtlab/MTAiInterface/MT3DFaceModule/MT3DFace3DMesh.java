package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MT3DFace3DMesh {
    public int nTriangle;
    public int nTriangleNoLips;
    public int nVertex;
    public float[] vecReconstructVertexs;
    public float[] vecTextureCoordinatesV1;
    public float[] vecTextureCoordinates;
    public int[] vecTriangleIndex;
    public float[] vecVertexNormals;
}
