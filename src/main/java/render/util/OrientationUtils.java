/*
 * Converts device orientation angles into texture angles, in degrees.
 */
package render.util;

import app.camera.util2.CameraLog;

public class OrientationUtils {

    /**
     * 将设备方向转换为纹理方向，需要翻转时加180°。
     */
    public static int toTextureOrientation(boolean isFromFrontCamera, int deviceOrientation) {
        if (CameraLog.isEnabled())
            CameraLog.logVerbose("TAG",
                    "deviceOrientationTo texture orientation isFromFrontCamera:" + isFromFrontCamera +
                            " deviceOrientation:" + deviceOrientation);

        // When PayResultTracker.needsFlip gives true, the angle turns by half a circle, so 270
        // becomes 90.
        if (PayResultTracker.needsFlip(isFromFrontCamera)) {
            deviceOrientation = (deviceOrientation + 180) % 360;
        }

        return deviceOrientation;
    }

    public static int rotateOrientation90(int requestOrientation) {
        // Adds a quarter turn and wraps at 360, so 270 becomes 0.
        return (requestOrientation + 90) % 360;
    }

}
