/*
 * Helpers that decode bitmaps from files, streams or URLs, scale and rotate them, and save them
 * compressed. Decoding to a bounded size is done in two passes: a bounds-only decode fills in the
 * image size, computeSampleSize picks a power-of-two sample from it, and a second decode reads
 * pixels at that sample. The scale and rotate helpers accept an invalid bitmap and return it
 * unchanged. When asked, they recycle the source only if a new bitmap was actually made.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Decoding, scaling, rotating and saving of bitmaps.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return isValidBitmap(bitmap);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Width and height of the image file without decoding its pixels; {0, 0} when unreadable. */
    public static int[] getImageBounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A failed bounds decode leaves outWidth and outHeight at -1; Math.max turns that into 0.
        return new int[]{Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0)};
    }

    public static int[] getImageSize(String path) {
        return getImageBounds(path);
    }

    public static Bitmap decodeFile(String path) {
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeStream(InputStream in) {
        try {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed here even when decoding throws, so callers give up ownership of
            // it.
            closeQuietly(in);
        }
    }

    /** Decodes the file at a sample size that keeps it near maxWidth × maxHeight. */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The sample size is worked out from the bounds found in the first pass before the pixel
        // decode runs.
        opts.inSampleSize = computeSampleSize(opts, maxWidth, maxHeight);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** The largest power of two that keeps both sides at or above the requested size. */
    public static int computeSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // For a 4000×3000 image and a request of 1000×700: sample 2 gives 2000×1500 and sample 4
        // gives 1000×750, both large enough; sample 8 would give 500 wide, so the loop stops and
        // returns 4. A zero or negative request leaves the sample at 1.
        while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** A local path or an http(s) address. */
    public static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                return decodeStream(new URL(url).openStream());
            } catch (Exception e) {
                return null;
            }
        }
        return decodeFile(url.startsWith("file://") ? url.substring(7) : url);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean recycleSource) {
        if (!isValidBitmap(bitmap) || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the same instance when the size already matches, and
        // recycling it then would destroy the result.
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale, boolean recycleSource) {
        if (!isValidBitmap(bitmap)) {
            return bitmap;
        }
        // Each side is rounded and kept at least 1 pixel: scale 0.5 on a 101×51 bitmap gives
        // 51×26, and a tiny scale still gives 1×1.
        return scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), recycleSource);
    }

    public static Bitmap scaleBitmapByRatio(Bitmap bitmap, float ratio, boolean recycleSource) {
        return scaleBitmap(bitmap, ratio, recycleSource);
    }

    /** The EXIF orientation in degrees (0, 90, 180 or 270). */
    public static int getExifOrientation(String path) {
        try {
            int value = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (value) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Flipped and transposed orientations also land here and count as 0.
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmapByOrientation(Bitmap bitmap, int degrees, boolean recycleSource) {
        // Multiples of 360, negative ones included, need no new bitmap.
        if (!isValidBitmap(bitmap) || degrees % 360 == 0) {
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

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (!isValidBitmap(bitmap) || TextUtils.isEmpty(path)) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            // Parent folders are made first so a path in a new folder can still be opened for
            // writing.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // JPEG and WebP always use quality 90 here; PNG ignores it.
            return bitmap.compress(format, 90, out);
        } catch (Exception e) {
            return false;
        } finally {
            // The stream is closed even when compress fails or throws.
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception ignored) {
        }
    }
}
