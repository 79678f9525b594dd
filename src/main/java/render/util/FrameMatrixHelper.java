/*
 * Picks a precomputed transform matrix from EngineConstants for a rotation in degrees.
 * getTransformMatrix also takes a platform code: 2 maps the orientation straight to the matching
 * matrix, and any other value uses the matrix 270 degrees further round. getOrientationMatrix
 * selects from a separate set of matrices. Only 0, 90, 180 and 270 are accepted; any other value
 * is logged and gives null.
 */
package render.util;

import app.camera.util2.CameraLog;
import render.engine.EngineConstants;

public class FrameMatrixHelper {

    public static float[] getTransformMatrix(int platform, int deviceOrientation) {
        // The constant arrays themselves are returned, not copies, so callers must not modify
        // them.
        float[] matrix;
        switch (platform) {
            case 2:
                switch (deviceOrientation) {
                    case 0:
                        matrix = EngineConstants.MATRIX_0;
                        break;
                    case 90:
                        matrix = EngineConstants.MATRIX_90;
                        break;
                    case 180:
                        matrix = EngineConstants.MATRIX_180;
                        break;
                    case 270:
                        matrix = EngineConstants.MATRIX_270;
                        break;
                    default:
                        if (CameraLog.isEnabled())
                            CameraLog.logInfo("FrameMatrixHelper", "invalid deviceOrientation");
                        // Values such as 45 or -90 give null, so callers must handle a missing
                        // matrix.
                        return null;
                }
                break;
            default:
                // Shifted by 270 degrees: for a device orientation of 180, (180 + 270) % 360 = 90
                // selects MATRIX_90.
                switch (deviceOrientation) {
                    case 0:
                        matrix = EngineConstants.MATRIX_270;
                        break;
                    case 90:
                        matrix = EngineConstants.MATRIX_0;
                        break;
                    case 180:
                        matrix = EngineConstants.MATRIX_90;
                        break;
                    case 270:
                        matrix = EngineConstants.MATRIX_180;
                        break;
                    default:
                        if (CameraLog.isEnabled())
                            CameraLog.logInfo("FrameMatrixHelper", "invalid deviceOrientation");
                        return null;
                }
                break;
        }

        return matrix;
    }

    /**
     * Accepts the same four angles, but uses one matrix set whatever the platform.
     */
    public static float[] getOrientationMatrix(int orientation) {
        float[] matrix;
        switch (orientation) {
            case 0:
                matrix = EngineConstants.ORIENTATION_MATRIX_0;
                break;
            case 90:
                matrix = EngineConstants.ORIENTATION_MATRIX_90;
                break;
            case 180:
                matrix = EngineConstants.ORIENTATION_MATRIX_180;
                break;
            case 270:
                matrix = EngineConstants.ORIENTATION_MATRIX_270;
                break;
            default:
                if (CameraLog.isEnabled())
                    CameraLog.logInfo("FrameMatrixHelper", "invalid orientation");
                matrix = null;
                break;
        }
        return matrix;
    }
}
