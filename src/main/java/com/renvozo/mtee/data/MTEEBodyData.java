package com.renvozo.mtee.data;

/** Detected bodies of a frame: box, pose points and contour. Values are kept per item index. */
public class MTEEBodyData extends MTEEBaseData {

    public void setBodyCount(int count) {
        this.count = count;
    }

    public void setBodyRect(int index, float x, float y, float width, float height, float score) {
        put(index, "bodyRect", x, y, width, height, score);
    }

    public void setBodyData(int index, float[] points, float[] scores, int pointCount) {
        put(index, "bodyData", points, scores, pointCount);
    }

    public void setContourData(int index, float[] points, float[] scores, int pointCount) {
        put(index, "contourData", points, scores, pointCount);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
