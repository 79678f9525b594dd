/*
 * Collects the detected hands of a frame for the effects engine. setHandCount sets count, and the
 * other setters store values under named entries of each hand's map, which put creates as needed.
 */
package com.renvozo.mtee.data;

/** Detected hands of a frame: gesture, box, point and pose points. Values are kept per item index. */
public class MTEEHandData extends MTEEBaseData {

    public void setHandCount(int count) {
        this.count = count;
    }

    public void setHandID(int index, int id) {
        put(index, "handID", id);
    }

    public void setHandGesture(int index, int gesture) {
        put(index, "handGesture", gesture);
    }

    /**
     * Stores one point as two boxed floats, separate from the cloned handKeyPoints array.
     */
    public void setHandPoint(int index, float x, float y) {
        put(index, "handPoint", x, y);
    }

    public void setHandGestureScore(int index, float score) {
        put(index, "handGestureScore", score);
    }

    public void setHandRect(int index, float x, float y, float width, float height) {
        put(index, "handRect", x, y, width, height);
    }

    public void setHandKeyPoints(int index, float[] points) {
        put(index, "handKeyPoints", points);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
