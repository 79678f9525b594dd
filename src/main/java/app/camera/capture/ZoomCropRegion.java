/*
 * Limits a zoom factor to between 1 and maxZoom and computes a crop Rect from it. get returns the
 * most recent Rect, which the constructor sets to the zoom-1 region.
 */
package app.camera.capture;

import android.graphics.Rect;

import app.camera.util2.CameraLog;

/**
 * 按缩放倍数计算以传感器中心为中心的裁剪区域，边界对齐到偶数
 */
public class ZoomCropRegion implements ValueSupplier<Rect> {

    public final Rect sensorRegion;
    public Rect cropRegion;
    public float maxZoom;

    public ZoomCropRegion(Rect sensorRegion, float maxZoom) {
        this.sensorRegion = sensorRegion;
        this.maxZoom = maxZoom;
        setZoom(1);
    }

    public float setZoom(float zoom) {
        // The upper bound is applied first, so a maxZoom below 1 still ends at zoom 1.
        if (zoom > maxZoom) {
            zoom = maxZoom;
        }
        if (zoom < 1) {
            zoom = 1;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("ZoomedCropRegion", "setZoom Value : " + zoom);
        }
        // The centres come from width and height alone, so the crop sits around (width/2,
        // height/2) whatever the sensor rect's left and top are.
        int centerX = sensorRegion.width() / 2;
        int centerY = sensorRegion.height() / 2;
        // Example: width 4000 at zoom 1.5 gives deltaX (int)1333.3 = 1333, so left 667 and right
        // 3333 before rounding, and 668 and 3332 after.
        int deltaX = (int) (0.5f * sensorRegion.width() / zoom);
        int deltaY = (int) (0.5f * sensorRegion.height() / zoom);
        int cropLeft = centerX - deltaX;
        int cropTop = centerY - deltaY;
        int cropRight = centerX + deltaX;
        int cropBottom = centerY + deltaY;
        // Odd edges move inward, so rounding can shrink each axis by up to 2 pixels but never
        // moves it past the unrounded bounds.
        if ((cropLeft % 2) != 0) {
            cropLeft++;
        }
        if ((cropTop % 2) != 0) {
            cropTop++;
        }
        if ((cropRight % 2) != 0) {
            cropRight--;
        }
        if ((cropBottom % 2) != 0) {
            cropBottom--;
        }
        cropRegion = new Rect(cropLeft, cropTop, cropRight, cropBottom);
        // Returns the clamped zoom so the caller learns the value actually applied.
        return zoom;
    }

    @Override
    public Rect get() {
        return cropRegion;
    }
}
