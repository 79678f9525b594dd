package app.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import app.image.ImageUtils;
import app.webview.media.FileHelper;

/**
 * Image work of the web commands: crop, scale, rotate and encode pictures that H5 picked.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static String getFileProviderAuthority(Context context) {
        return FileHelper.getFileProviderAuthority(context, null);
    }

    /** Saves at the given JPEG/PNG/WebP quality (0–100). */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scales the picture to fit maxWidth × maxHeight (type 1: fill, cropping the overflow; otherwise
     * fit inside) and writes it beside the source as JPEG (format 0) or PNG (format 1).
     *
     * @return the written file, or the source when nothing needed doing or it could not be read
     */
    public static String scaleImageToFile(Uri uri, String path, int maxWidth, int maxHeight, int type, int format,
                                          float quality) {
        if (maxWidth <= 0 || maxHeight <= 0) {
            return path;
        }
        Bitmap bitmap = ImageUtils.decodeScaledBitmap(path, maxWidth, maxHeight);
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return path;
        }
        float sx = (float) maxWidth / bitmap.getWidth();
        float sy = (float) maxHeight / bitmap.getHeight();
        float scale = type == 1 ? Math.max(sx, sy) : Math.min(sx, sy);
        if (scale < 1f) {
            bitmap = ImageUtils.scaleBitmap(bitmap, scale, true);
        }
        if (type == 1 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            int w = Math.min(maxWidth, bitmap.getWidth());
            int h = Math.min(maxHeight, bitmap.getHeight());
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            if (cropped != bitmap) {
                bitmap.recycle();
            }
            bitmap = cropped;
        }
        boolean png = format == 1;
        String out = path + "_scaled" + (png ? ".png" : ".jpg");
        int q = quality > 0 && quality < 1 ? (int) (quality * 100) : 100;
        boolean ok = saveBitmap(bitmap, out, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, q);
        bitmap.recycle();
        return ok ? out : path;
    }

    /**
     * Scales the picked picture to fit width × height and encodes it, as the album command reads it.
     *
     * @return {Base64 data, width, height, status ("0" done, "5" not done)}
     */
    public static String[] decodeAndEncodeImage(Uri uri, String path, int width, int height, int type, int format,
                                                double quality) throws Exception {
        return FrameCache.decodeAndEncodeImage(uri, path, width, height, type, format, quality);
    }
}
