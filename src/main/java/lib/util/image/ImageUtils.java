package lib.util.image;

import android.graphics.Bitmap;

/** Bitmap checks for the gallery thumbnail. */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /** A copy in the bitmap's own config; the source is recycled when asked. */
    public static Bitmap copy(Bitmap bitmap, boolean recycleSource) {
        if (!isValid(bitmap)) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap copy = bitmap.copy(config, true);
        if (recycleSource && copy != null && copy != bitmap) {
            bitmap.recycle();
        }
        return copy;
    }
}
