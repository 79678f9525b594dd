package app.camera.dispatch.util;

import android.content.Context;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;

import app.image.util.FrameCache;

/**
 * Mirror, rotation and EXIF orientation of a picture the camera took.
 */
public final class PictureUtils {

    private PictureUtils() {
    }

    /** A front camera's picture is mirrored, so it matches the mirrored preview. */
    public static boolean isMirrorEnabled(Context context, boolean front) {
        return front;
    }

    /**
     * The turn that makes the decoded picture upright: the one the camera wrote into its EXIF
     * (0 when it turned the pixels itself).
     */
    public static int getPictureRotation(Context context, byte[] jpeg, boolean front, int sensorOrientation) {
        return jpeg == null ? 0 : FrameCache.getExifRotation(new ByteArrayInputStream(jpeg));
    }

    /** The EXIF orientation for a clockwise turn (0, 90, 180, 270) and an optional mirror. */
    public static int getExif(int rotation, boolean mirror) {
        switch ((rotation % 360 + 360) % 360) {
            case 90:
                return mirror ? ExifInterface.ORIENTATION_TRANSVERSE : ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return mirror ? ExifInterface.ORIENTATION_FLIP_VERTICAL : ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return mirror ? ExifInterface.ORIENTATION_TRANSPOSE : ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return mirror ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL : ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
