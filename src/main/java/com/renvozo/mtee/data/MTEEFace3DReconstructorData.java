/*
 * Collects the 3D face reconstruction of a frame for the effects engine. setFaceCount records how
 * many faces there are, and each other setter stores its values under its own name in the map of
 * the given face index through put. put clones every float[] and int[], so the caller may refill
 * its arrays.
 */
package com.renvozo.mtee.data;

/** 3D face reconstruction of a frame: mesh, mean and neutral face, posture per face. Values are kept per item index. */
public class MTEEFace3DReconstructorData extends MTEEBaseData {

    public void setFaceCount(int count) {
        this.count = count;
    }

    /**
     * The index is the slot in items and the id is a separate value: setFaceID(1, 7) stores {7}
     * under faceID in the second map.
     */
    public void setFaceID(int index, int id) {
        put(index, "faceID", id);
    }

    public void setMeshTriangleNum(int index, int num) {
        put(index, "meshTriangleNum", num);
    }

    /**
     * Stored beside meshTriangleNum, not derived from it or from triangleIndex.
     */
    public void setMeshTriangleNumWithoutLips(int index, int num) {
        put(index, "meshTriangleNumWithoutLips", num);
    }

    public void setMeshVertexNum(int index, int num) {
        put(index, "meshVertexNum", num);
    }

    public void setReconstructVertexs(int index, float[] vertexs) {
        put(index, "reconstructVertexs", vertexs);
    }

    /**
     * V1 and V2 texture coordinates go under separate names, so a face can hold both.
     */
    public void setTextureCoordinatesV1(int index, float[] coordinates) {
        put(index, "textureCoordinatesV1", coordinates);
    }

    public void setTextureCoordinatesV2(int index, float[] coordinates) {
        put(index, "textureCoordinatesV2", coordinates);
    }

    public void setTriangleIndex(int index, int[] indices) {
        put(index, "triangleIndex", indices);
    }

    public void setVertexNormals(int index, float[] normals) {
        put(index, "vertexNormals", normals);
    }

    public void setMeanFace(int index, float[] face) {
        put(index, "meanFace", face);
    }

    public void setNeuFace(int index, float[] face) {
        put(index, "neuFace", face);
    }

    public void setPerspectMVP(int index, float[] mvp) {
        put(index, "perspectMVP", mvp);
    }

    public void setPerspectCameraParam(int index, float[] param) {
        put(index, "perspectCameraParam", param);
    }

    public void setCameraParam(int index, float[] param) {
        put(index, "cameraParam", param);
    }

    public void setMatToNDC(int index, float[] matrix) {
        put(index, "matToNDC", matrix);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
