/*
 * Collects the detected shoulders of a frame for the effects engine. setShoulderCount sets count,
 * and each other setter stores values under a name in the map at the given index.
 */
package com.renvozo.mtee.data;

/** Detected shoulders of a frame. Values are kept per item index. */
public class MTEEShoulderData extends MTEEBaseData {

    public void setShoulderCount(int count) {
        this.count = count;
    }

    public void setShoulderID(int index, int id) {
        put(index, "shoulderID", id);
    }

    public void setShoulderRectScore(int index, float score) {
        put(index, "shoulderRectScore", score);
    }

    /**
     * Unlike setShoulderRectScore, which stores one float, this keeps a cloned array of scores
     * under the name score.
     */
    public void setScore(int index, float[] pointScores) {
        put(index, "score", pointScores);
    }

    public void setShoulderRect(int index, float x, float y, float width, float height) {
        put(index, "shoulderRect", x, y, width, height);
    }

    public void setShoulderPointThreshold(int index, float threshold) {
        put(index, "shoulderPointThreshold", threshold);
    }

    public void setLandmark2D(int index, float[] points) {
        put(index, "landmark2D", points);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
