/*
 * Turns a view-space touch point into one camera area on the -1000..1000 grid. calculateFocusAreas
 * builds a box around the point and maps it through the inverse of buildFocusMatrix's
 * camera-to-view transform. It then rounds the box and shifts it back inside the grid.
 */
package app.camera.base.impl;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import app.camera.util2.CameraLog;
import camera.params.CameraConfig;
import camera.params.ViewportInfo;

import java.util.ArrayList;
import java.util.List;

public class FocusAreaCalculator {

    public static List<ViewportInfo> calculateFocusAreas(int x, int y,
                                                         Rect activeRect,
                                                         int width, int height,
                                                         int rotation,
                                                         CameraConfig cameraInfo) {
        // A null config yields null, not an empty list.
        if (cameraInfo == null) {
            CameraLog.logInfo("FocusMeteringAreasCalculator", "calculateFocusAreas cameraInfo is null!");
            return null;
        }
        RectF rawRectF = new RectF();
        // width and height are half-extents: x = 500, width = 100 gives a view span of 400 to 600.
        rawRectF.left = x - width;
        rawRectF.top = y - height;
        rawRectF.right = x + width;
        rawRectF.bottom = y + height;
        Rect cameraRect = new Rect();
        boolean isFront = "FRONT_FACING".equals(cameraInfo.getCameraFacing());
        Matrix matrix = FocusAreaCalculator.buildFocusMatrix(isFront, cameraInfo.getRotation(), activeRect.width(), activeRect.height());
        matrix.mapRect(rawRectF);
        rawRectF.round(cameraRect);
        // Camera area coordinates range from -1000 to 1000; shift the rect back inside that range.
        Rect boundRect = new Rect(-1000, -1000, 1000, 1000);
        int xAdjust = 0;
        int yAdjust = 0;
        // Only shifts, never shrinks: left -1100, right -900 gives xAdjust 100 and a span of -1000
        // to -800; a box wider than 2000 stays out of range on one side.
        if (cameraRect.left < boundRect.left) {
            xAdjust = boundRect.left - cameraRect.left;
        } else if (cameraRect.right > boundRect.right) {
            xAdjust = boundRect.right - cameraRect.right;
        }

        if (cameraRect.top < boundRect.top) {
            yAdjust = boundRect.top - cameraRect.top;
        } else if (cameraRect.bottom > boundRect.bottom) {
            yAdjust = boundRect.bottom - cameraRect.bottom;
        }
        cameraRect.offset(xAdjust, yAdjust);
        List<ViewportInfo> result = new ArrayList<>();
        // The rotation argument is stored as given; the mapping above used
        // cameraInfo.getRotation().
        result.add(new ViewportInfo(rotation, cameraRect));
        return result;
    }

    /**
     * Example, no mirror, orientation 0, 2000 x 1000: camera (-1000, -1000) maps to view (0, 0),
     * so the inverse maps view (1000, 500) to (0, 0). Zero width or height leaves the result as
     * identity.
     */
    public static Matrix buildFocusMatrix(boolean mirror, int orientation, int width, int height) {
        Matrix matrix = new Matrix();
        Matrix result = new Matrix();
        if (mirror) {
            matrix.setScale(-1f, 1f);
        } else {
            matrix.setScale(1f, 1f);
        }
        matrix.postRotate(orientation);
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        matrix.invert(result);
        return result;
    }
}
