package app.core.util.graphics.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/** Decoding and rotation helpers for pictures read from the gallery. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The power-of-two sample size that keeps the decoded image within maxSide (if positive) and
     * maxPixels (if positive).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSide, int maxPixels) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sample = 1;
        while ((maxSide > 0 && Math.max(width, height) / sample > maxSide)
                || (maxPixels > 0 && (long) (width / sample) * (height / sample) > maxPixels)) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Decodes encoded image bytes (a JPEG from the camera) at the power-of-two sample size that
     * keeps them within width x height pixels; null when the bytes do not decode.
     */
    public static Bitmap decodeSampledBitmap(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, Math.max(width, height), width * height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Turns a bitmap upright by its EXIF orientation (3, 6 and 8 rotate by 180, 90 and 270 degrees;
     * other values leave it as it is). The source is recycled when asked and a new bitmap was made.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int exifOrientation, boolean recycleSource) {
        int degrees;
        switch (exifOrientation) {
            case 3:
                degrees = 180;
                break;
            case 6:
                degrees = 90;
                break;
            case 8:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** A bitmap that can still be drawn: present and not recycled. */
    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Writes the bitmap to the file in the format (quality 100); false when it cannot. */
    public static boolean saveImageToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (!isAvailable(bitmap) || path == null) {
            return false;
        }
        java.io.File file = new java.io.File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
