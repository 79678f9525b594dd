package share.sdk.sns.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.image.ImageUtils;

/** Pictures for the platforms: scaled decoding and the small encoded thumbnails they take. */
public final class BitmapUtils {

    /** WeChat refuses thumbnails of more than 32 KB. */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    private BitmapUtils() {
    }

    /** The picture at path scaled to fit width × height, or null when it cannot be read. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        Bitmap source = ImageUtils.decodeScaledBitmap(path, width, height);
        if (source == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) width / source.getWidth(), (float) height / source.getHeight()));
        if (scale >= 1f) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The picture as PNG bytes (null for none). */
    public static byte[] toByteArray(Bitmap bitmap) {
        return compressBitmap(bitmap, false, Bitmap.CompressFormat.PNG, 100);
    }

    /** A JPEG thumbnail under the platform's size limit (null for no picture). */
    public static byte[] compressToThumbData(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        byte[] data = null;
        for (int quality = 90; quality >= 10; quality -= 20) {
            data = compressBitmap(bitmap, false, Bitmap.CompressFormat.JPEG, quality);
            if (data.length <= THUMB_MAX_BYTES) {
                break;
            }
        }
        if (recycle) {
            bitmap.recycle();
        }
        return data;
    }

    public static byte[] compressBitmap(Bitmap bitmap, boolean recycle, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
