/*
 * Collects the detected faces of a frame for the effects engine. setFaceCount sets count alone.
 * Every other setter stores its arguments as one array under a fixed name in the map of the given
 * face index, and put creates that map if the index is new. Only float[] and int[] arguments are
 * cloned, so primitive values are boxed and ByteBuffer masks are kept as the same object.
 */
package com.renvozo.mtee.data;

/** Detected faces of a frame and what the effects asked for of each (MTEEDataRequire). Values are kept per item index. */
public class MTEEFaceData extends MTEEBaseData {

    public void setFaceCount(int count) {
        this.count = count;
    }

    public void setFaceID(int index, int id) {
        put(index, "faceID", id);
    }

    public void setGender(int index, int gender) {
        put(index, "gender", gender);
    }

    public void setAge(int index, int age) {
        put(index, "age", age);
    }

    public void setChild(int index, int child) {
        put(index, "child", child);
    }

    /**
     * Stored as four floats in x, y, width, height order; faceRect and neckRect are separate
     * entries.
     */
    public void setFaceRect(int index, float x, float y, float width, float height) {
        put(index, "faceRect", x, y, width, height);
    }

    public void setNeckRect(int index, float x, float y, float width, float height) {
        put(index, "neckRect", x, y, width, height);
    }

    public void setNeckPoints(int index, float[] points) {
        put(index, "neckPoints", points);
    }

    public void setEyeLid(int index, float leftTop, float rightTop) {
        put(index, "eyeLid", leftTop, rightTop);
    }

    /**
     * Stores only a count under leftEarPoint2D. The points go through setLeftEarLandmark2D under
     * another name, and the two are not checked against each other.
     */
    public void setLeftEarPoint2D(int index, int pointCount) {
        put(index, "leftEarPoint2D", pointCount);
    }

    public void setLeftEarLandmark2D(int index, float[] points) {
        put(index, "leftEarLandmark2D", points);
    }

    public void setRightEarPoint2D(int index, int pointCount) {
        put(index, "rightEarPoint2D", pointCount);
    }

    public void setRightEarLandmark2D(int index, float[] points) {
        put(index, "rightEarLandmark2D", points);
    }

    /**
     * pointCount2D is likewise independent of the length of the facialLandmark2D array.
     */
    public void setPointCount2D(int index, int pointCount) {
        put(index, "pointCount2D", pointCount);
    }

    public void setFacialLandmark2D(int index, float[] points) {
        put(index, "facialLandmark2D", points);
    }

    public void setFacialLandmark2DVisible(int index, float[] visibility) {
        put(index, "facialLandmark2DVisible", visibility);
    }

    /**
     * Six floats kept in argument order: the three translations, then pitch, yaw and roll.
     */
    public void setFacePosEstimate(int index, float translateX, float translateY, float translateZ, float pitch, float yaw, float roll) {
        put(index, "facePosEstimate", translateX, translateY, translateZ, pitch, yaw, roll);
    }

    public void setFaceEmotionFactor(int index, float[] factors) {
        put(index, "faceEmotionFactor", factors);
    }

    public void setHeadPoints(int index, float[] points) {
        put(index, "headPoints", points);
    }

    public void setMeshInfo(int index, float[] vertices, float[] textureCoordinates, float[] normals, int[] triangles) {
        put(index, "meshInfo", vertices, textureCoordinates, normals, triangles);
    }

    /**
     * Mixes arrays and one float in a single entry: the six arrays are cloned, scale is boxed, and
     * the seven values keep argument order.
     */
    public void setPostureInfo(int index, float[] euler, float[] translation, float scale, float[] projection, float[] view, float[] model, float[] mvp) {
        put(index, "postureInfo", euler, translation, scale, projection, view, model, mvp);
    }

    public void setExpressionInfo(int index, float[] identity, float[] expression) {
        put(index, "expressionInfo", identity, expression);
    }

    /**
     * The mask ByteBuffer is stored as passed, not copied, so its contents must not change before
     * the engine reads them; only matrix is cloned.
     */
    public void SetSegmentMouthMaskInfo(int index, java.nio.ByteBuffer mask, int width, int height, float[] matrix,
                                        int imageWidth, int imageHeight, int orientation) {
        put(index, "segmentMouthMask", mask, width, height, matrix, imageWidth, imageHeight, orientation);
    }

    public void SetSegmentFaceMaskInfo(int index, java.nio.ByteBuffer mask, int width, int height, float[] matrix,
                                       int imageWidth, int imageHeight, int orientation) {
        put(index, "segmentFaceMask", mask, width, height, matrix, imageWidth, imageHeight, orientation);
    }

    /**
     * Only the texture id is stored, not the texture's pixels; matrix is cloned.
     */
    public void setNeckLineTexture(int index, int textureId, int width, int height, float[] matrix) {
        put(index, "neckLineTexture", textureId, width, height, matrix);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
