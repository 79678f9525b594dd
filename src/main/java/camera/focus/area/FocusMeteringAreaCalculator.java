/*
 * Maps a touch point in preview coordinates to a square focus area in camera2 sensor coordinates.
 * The point is normalized to 0–1 against the preview bounds, rotated by the sensor orientation
 * about the centre and mirrored horizontally for a front-facing camera. It is then placed inside
 * the active array cropped for the current zoom. The box is sized from FocusAreaConfig and clipped
 * to that crop, and only one weighted area is returned.
 */
package camera.focus.area;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import androidx.annotation.RequiresApi;

import camera.params.ViewportInfo;
import app.camera.util2.CameraLog;
import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算对焦测光区域
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FocusMeteringAreaCalculator {

    public static int clamp(int x, int min, int max) {
        return Math.min(Math.max(x, min), max);
    }

    /**
     * Works in normalized coordinates. For example, at 90° the point (0.25, 0.75) becomes (0.75,
     * 0.75). Any orientation other than 0, 90, 180 or 270 throws IllegalArgumentException.
     */
    public static PointF transformPointForOrientation(CameraInfoImpl2 deviceConfig, PointF point) {
        switch (deviceConfig.getSensorOrientation()) {
            case 0:
                return point;
            case 90:
                return new PointF(point.y, 1f - point.x);
            case 180:
                return new PointF(1f - point.x, 1f - point.y);
            case 270:
                return new PointF(1f - point.y, point.x);
        }
        throw new IllegalArgumentException("Unsupported Sensor Orientation");

    }

    public static ViewportInfo calculateFocusArea(CameraInfoImpl2 deviceConfig, PointF point,
                                                  Rect cropRegion) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("FocusMeteringAreasCalculator", "regionForNormalizedCoord : " + point.toString() + "/" + cropRegion.toString());
        }
        int cropShortSide = Math.min(cropRegion.width(), cropRegion.height());
        // The box side is 12.25% of the crop's shorter side. For a 4000×3000 crop, the half size
        // is (int)(0.06125 × 3000) = 183.
        int halfBoxSize = (int) ((0.5f * FocusAreaConfig.getAreaRatio()) * cropShortSide);
        PointF transformedUv = transformPointForOrientation(deviceConfig, point);
        int xCenterSensor = (int) (cropRegion.left + transformedUv.x * cropRegion.width());
        int yCenterSensor = (int) (cropRegion.top + transformedUv.y * cropRegion.height());
        Rect boxRect = new Rect(xCenterSensor - halfBoxSize, yCenterSensor - halfBoxSize,
                xCenterSensor + halfBoxSize, yCenterSensor + halfBoxSize);
        // Each edge is clamped on its own, so a box near a border shrinks instead of moving. Its
        // weight stays the same.
        boxRect.left = clamp(boxRect.left, cropRegion.left, cropRegion.right);
        boxRect.top = clamp(boxRect.top, cropRegion.top, cropRegion.bottom);
        boxRect.right = clamp(boxRect.right, cropRegion.left, cropRegion.right);
        boxRect.bottom = clamp(boxRect.bottom, cropRegion.top, cropRegion.bottom);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("FocusMeteringAreasCalculator", "regionForNormalizedCoord : " + boxRect.toString());
        }
        // The weight is (int)(1000 × 0.1225) = 122.
        return new ViewportInfo(FocusAreaConfig.getAreaWeight(), boxRect);
    }

    public static List<ViewportInfo> calculateFocusAreas(int x, int y, Rect previewBoundsRect,
                                                         CameraInfoImpl2 cameraInfo) {
        // Normalize the touch point to the preview bounds.
        float[] mapped = new float[] {
                (float)x / previewBoundsRect.width(),
                (float)y / previewBoundsRect.height()
        };
        Matrix inverseRotationMatrix = new Matrix();
        // Rotates about the normalized centre (0.5, 0.5) by the orientation in degrees. At 90°,
        // (0.25, 0.5) maps to (0.5, 0.25). calculateFocusArea then applies
        // transformPointForOrientation to the result.
        inverseRotationMatrix.setRotate(cameraInfo.getSensorOrientation(), 0.5f, 0.5f);
        inverseRotationMatrix.mapPoints(mapped);

        boolean mirrored = "FRONT_FACING".equals(cameraInfo.getCameraFacing());
        if (mirrored) {
            mapped[0] = 1f - mapped[0];
        }
        ViewportInfo viewportInfo =
                calculateFocusArea(
                        cameraInfo, new PointF(mapped[0], mapped[1]), getZoomedActiveRect(cameraInfo));
        List<ViewportInfo> viewportInfos = new ArrayList<>();
        viewportInfos.add(viewportInfo);
        return viewportInfos;
    }

    public static Rect getZoomedActiveRect(CameraInfoImpl2 cameraInfo) {
        float zoomRatio = cameraInfo.getZoom();
        Rect sensorRect = cameraInfo.getCharacteristics().get(
                CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int centerX = sensorRect.width() / 2;
        int centerY = sensorRect.height() / 2;
        // The crop is centred on half the active array's width and height, and each side is
        // divided by the zoom ratio. For a 4000×3000 array at 2× zoom, this gives Rect(1000, 750,
        // 3000, 2250), and a ratio of 1 gives the full size.
        int cropSizeX = (int) (0.5f * sensorRect.width() / zoomRatio);
        int cropSizeY = (int) (0.5f * sensorRect.height() / zoomRatio);
        final Rect cropSensorRect = new Rect(centerX - cropSizeX, centerY - cropSizeY,
                centerX + cropSizeX, centerY + cropSizeY);
        return cropSensorRect;
    }

}
