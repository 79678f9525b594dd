/*
 * Validates mask geometry and holds the time span, in seconds, that a clip region applies to. A
 * region created without an explicit span covers 0 to Double.MAX_VALUE.
 */
package media.edit;

import android.graphics.Bitmap;

public class ClipRegion {
    public static ClipRegion create(Bitmap mask, float maskLeftMargin, float maskTopMargin, float maskWidth, float maskHeight) {
        return createWithRange(mask, maskLeftMargin, maskTopMargin, maskWidth, maskHeight, 0.0d, Double.MAX_VALUE);
    }

    /**
     * Returns null when the mask is null, a margin is negative, or width or height is zero or
     * less. The result holds only the given time range.
     */
    public static ClipRegion createWithRange(Bitmap mask, float maskLeftMargin, float maskTopMargin, float maskWidth, float maskHeight, double beginTime, double endTime) {
        if (mask == null || maskLeftMargin < 0.0f || maskTopMargin < 0.0f || maskWidth <= 0.0f || maskHeight <= 0.0f) {
            return null;
        }
        ClipRegion region = new ClipRegion();
        region.setTimeRange(beginTime, endTime);
        return region;
    }

    /**
     * beginTime defaults to 0 and endTime to Double.MAX_VALUE, so a fresh region spans all time.
     */
    public double beginTime;
    public double endTime = Double.MAX_VALUE;

    /** The span of the video, in seconds, that the region applies to. */
    public void setTimeRange(double beginTime, double endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public void checkRange(double positionMs, double durationMs) {
        if (positionMs < 0.0d) {
            return;
        }
        if (durationMs < 0.0d || durationMs == 0.0d) {
        }
    }
}
