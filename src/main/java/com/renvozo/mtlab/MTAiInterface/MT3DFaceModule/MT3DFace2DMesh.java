package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MT3DFace2DMesh {
    public int nTriangle;
    public int nVertex;
    public int[] triangleIndexData;
    public float[] vertexsData;
    public float[] textureCoordinatesData;
}
