package app.render.input;

import android.graphics.RectF;

/**
 * The camera binder's display params: the device orientation and facing of the open camera, the
 * rotation computed from them, the valid preview rect and how many times the preview was set up.
 * The binder hands them to the pipeline on each preview start, and the camera reads them back.
 */
public class FrameInfo2 {
    public int orientation;
    public String tag;
    public int rotation;
    public int count;
    public final RectF cropRect = new RectF();

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** The camera facing, "FRONT_FACING" or "BACK_FACING". */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The rotation computed from facing and orientation. */
    public void onStateChanged(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void incrementCount() {
        count++;
    }

    public void setCropRect(RectF rect) {
        cropRect.set(rect);
    }

    public FrameInfo2 getParams() {
        return this;
    }
}
