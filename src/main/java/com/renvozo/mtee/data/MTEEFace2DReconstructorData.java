package com.renvozo.mtee.data;

/** 2.5D face reconstruction of a frame (type 0 = V1, 1 = V2, 2 = background): meshes per face. Values are kept per item index. */
public class MTEEFace2DReconstructorData extends MTEEBaseData {

    /** Which reconstruction the data holds: 0 = V1, 1 = V2, 2 = background. */
    public int reconstructorType;

    public void setFace2DReconstructorType(int type) {
        this.reconstructorType = type;
    }

    public void setFaceCount(int count) {
        this.count = count;
    }

    public void setFaceID(int index, int id) {
        put(index, "faceID", id);
    }

    public void setTriangleNum(int index, int num) {
        put(index, "triangleNum", num);
    }

    public void setVertexNum(int index, int num) {
        put(index, "vertexNum", num);
    }

    public void setReconstructTriangleIndex(int index, int[] indices) {
        put(index, "reconstructTriangleIndex", indices);
    }

    public void setReconstructVertexs(int index, float[] vertexs) {
        put(index, "reconstructVertexs", vertexs);
    }

    public void setReconstructTextureCoordinates(int index, float[] coordinates) {
        put(index, "reconstructTextureCoordinates", coordinates);
    }

    public void setReconstructStandTextureCoordinates(int index, float[] coordinates) {
        put(index, "reconstructStandTextureCoordinates", coordinates);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
