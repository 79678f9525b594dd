/*
 * Helpers for loading images: copying a ByteBuffer into a new direct buffer, resolving a content
 * Uri to a file path through MediaStore, and decoding a subsampled ARGB_8888 bitmap. decodeSampled
 * picks how to open its source with a cached device check, reading through getFilePath on API 29
 * devices of two brands.
 */
package app.camera.util2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

public class ImageLoadUtils {
    /**
     * 复制buffer，返回新的direct buffer
     */
    public static ByteBuffer copyBuffer(ByteBuffer buffer) {
        final ByteBuffer copy = ByteBuffer.allocateDirect(buffer.capacity());
        // The copy runs from position 0 to the source's limit, whatever the current position was;
        // the source is left at position 0, and flip makes the copy readable from 0 to the number
        // of bytes copied.
        buffer.rewind();
        copy.put(buffer);
        buffer.rewind();
        copy.flip();
        return copy;
    }

    /**
     * 将content类型的Uri转换为文件路径
     */
    public static String getFilePath(Context context, Uri contentUri) {
        if ("content".equals(contentUri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            String result = null;
            Cursor cursor = null;
            try {
                // Any failure, including a null cursor or a missing column, is swallowed and gives
                // null, as does a cursor with no rows.
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        } else {
            // Other Uris yield their path component, so a plain path such as /sdcard/a.jpg comes
            // back unchanged.
            return contentUri.getPath();
        }
    }

    public static Boolean cachedHonorHuawei = null;

    /**
     * 是否为 Android 10 (API 29) 的华为或荣耀设备
     */
    public static boolean isHonorOrHuawei29() {
        // Build values do not change while the process runs, so the brand test is computed once.
        if (cachedHonorHuawei == null) {
            String brand = Build.BRAND.toLowerCase(Locale.getDefault());
            cachedHonorHuawei = ("honor".equals(brand) || "huawei".equals(brand)) && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
        }
        return cachedHonorHuawei.booleanValue();
    }

    //加载图片
    public static Bitmap decodeSampled(Context context, String path, int realWidth) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // realWidth is used as the BitmapFactory sample size, so a value of 4 decodes at a
            // quarter of the width and height.
            options.inSampleSize = realWidth;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                // On those devices even a content string is resolved to a file and read directly;
                // elsewhere content: strings go through the content resolver and anything else is
                // opened as a file.
                if (isHonorOrHuawei29()) {
                    is = new FileInputStream(getFilePath(context, Uri.parse(path)));
                } else {
                    if (path.startsWith("content:/")) {
                        is = context.getContentResolver().openInputStream(Uri.parse(path));
                    } else {
                        is = new FileInputStream(path);
                    }
                }
                bitmap = BitmapFactory.decodeStream(is, null, options);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
