package app.camera.util2;

import android.app.Activity;
import android.view.Surface;

import java.util.List;

import camera.params.CameraConfig;

/**
 * Lookups in the camera's capability lists (flash, focus, white-balance modes). A null list
 * supports nothing. Also the orientation sums between the sensor, the display and the device.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static boolean contains(String value, List<String> values) {
        return values != null && values.contains(value);
    }

    /** The preview's display orientation for a portrait display: the sensor's, mirrored for a front camera. */
    public static int getDisplayOrientation(CameraConfig config) {
        int sensor = config.getDeviceOrientation();
        return "FRONT_FACING".equals(config.getCameraFacing()) ? (360 - sensor) % 360 : sensor;
    }

    /** The activity's display rotation in degrees. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The picture rotation for the device orientation (degrees): against the sensor for a front camera. */
    public static int getOrientation(CameraConfig config, int deviceOrientation) {
        int sensor = config.getDeviceOrientation();
        if ("FRONT_FACING".equals(config.getCameraFacing())) {
            return (sensor - deviceOrientation + 360) % 360;
        }
        return (sensor + deviceOrientation) % 360;
    }
}
