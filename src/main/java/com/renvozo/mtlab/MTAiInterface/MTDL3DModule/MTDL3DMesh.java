package com.renvozo.mtlab.MTAiInterface.MTDL3DModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTDL3DMesh {
    public int nVertex;
    public float[] pVertices;
    public float[] pVerticesTexture;
    public int nTriangle;
    public int[] pTriangles;
}
