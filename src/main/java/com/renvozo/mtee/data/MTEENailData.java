/*
 * Collects the detected nails of a frame. setNailCount sets count, and each setter stores values
 * under a name in the nail's map at that index.
 */
package com.renvozo.mtee.data;

/** Detected nails of a frame. Values are kept per item index. */
public class MTEENailData extends MTEEBaseData {

    public void setNailCount(int count) {
        this.count = count;
    }

    public void setNailID(int index, int id) {
        put(index, "nailID", id);
    }

    public void setNailRect(int index, float x, float y, float width, float height) {
        put(index, "nailRect", x, y, width, height);
    }

    public void setNailScore(int index, float score) {
        put(index, "nailScore", score);
    }

    /**
     * The array is cloned, so the caller may reuse it for the next nail.
     */
    public void setNailKeyPoints(int index, float[] points) {
        put(index, "nailKeyPoints", points);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
