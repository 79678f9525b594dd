/*
 * Collects the DL3D face reconstruction per face for the effects engine. Each setter groups
 * several values into one named entry of the face's map, so a later call with the same name
 * replaces the whole group.
 */
package com.renvozo.mtee.data;

/** DL3D face reconstruction of a frame: mesh, matrices and expression per face. Values are kept per item index. */
public class MTEEFaceDL3DReconstructorData extends MTEEBaseData {

    public void setFaceCount(int count) {
        this.count = count;
    }

    public void setFaceID(int index, int id) {
        put(index, "faceID", id);
    }

    /**
     * The flag is stored boxed as a Boolean in a one-element array.
     */
    public void setHasFaceDL3DReconstructorData(int index, boolean has) {
        put(index, "hasFaceDL3DReconstructorData", has);
    }

    /**
     * The counts are stored as given and are not checked against the array lengths; each array is
     * cloned.
     */
    public void setMeshDataWithCopy(int index, int vertexNum, float[] vertices, float[] textureCoordinates, int triangleNum, int[] triangles) {
        put(index, "meshDataWithCopy", vertexNum, vertices, textureCoordinates, triangleNum, triangles);
    }

    public void setMatrixDataWithCopy(int index, float[] euler, float[] mvp, float[] rotation, float[] translation, float[] projection) {
        put(index, "matrixDataWithCopy", euler, mvp, rotation, translation, projection);
    }

    public void setExpressionWithCopy(int index, float[] identity, float[] expression, float[] expressionFlag, float[] expressionBlendshape) {
        put(index, "expressionWithCopy", identity, expression, expressionFlag, expressionBlendshape);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
