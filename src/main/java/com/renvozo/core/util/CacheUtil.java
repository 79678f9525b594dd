/*
 * Copies face data, native bitmaps and Android bitmaps into and out of a native-side cache
 * selected by a cacheMode string. Each public method delegates to a private native function and
 * passes the wrapped object's handle from nativeInstance(). The store methods check for null, time
 * the native call and pass the elapsed milliseconds to NDebug. The load methods either fill an
 * object the caller supplies or allocate a new one and return it.
 */
package com.renvozo.core.util;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

@Keep
public class CacheUtil {
    private static native boolean nativeCache2FaceData(String cacheMode, long facedata);

    private static native boolean nativeCache2Image(String cacheMode, long image);

    private static native boolean nativeFaceData2Cache(long facedata, String cacheMode);

    private static native boolean nativeImage2Cache(long image, String cacheMode);

    private static native boolean nativeAndroidBtimap2Cache(Bitmap androidbmp, String cacheMode);

    private static native Bitmap nativeCache2AndroidBtimap(String cacheMode);

    /**
     * Requires a non-null facedata, because its handle is read without a check and a null argument
     * throws NullPointerException.
     */
    public static boolean cache2FaceData(String cacheMode, FaceData facedata) {
        return nativeCache2FaceData(cacheMode, facedata.nativeInstance());
    }

    public static boolean cache2image(String cacheMode, NativeBitmap image) {
        boolean result = false;
        if (image != null) {
            result = nativeCache2Image(cacheMode, image.nativeInstance());
            // Runs after every native call on a non-null image, whether that call returned true or
            // false.
            image.invalidate();
        }
        return result;
    }

    public static boolean faceData2Cache(FaceData facedata, String cacheMode) {
        boolean result = false;
        // t first holds the start time and is then overwritten with the elapsed time; for example,
        // a start of 5000 and an end of 5012 give 12 ms. Nothing is timed or reported on the
        // elapsed path when the input is null.
        long t = System.currentTimeMillis();
        if (facedata != null) {
            result = nativeFaceData2Cache(facedata.nativeInstance(), cacheMode);
            t = System.currentTimeMillis() - t;
            NDebug.d(NDebug.a, "effectcore faceData2Cache use" + t + " ms");
        } else {
            NDebug.b(NDebug.a, "ERROR:faceData2Cache face data is null");
        }
        return result;
    }

    public static boolean image2cache(NativeBitmap image, String cacheMode) {
        boolean result = false;
        long t = System.currentTimeMillis();
        if (image != null) {
            result = nativeImage2Cache(image.nativeInstance(), cacheMode);
            t = System.currentTimeMillis() - t;
            NDebug.d(NDebug.a, "effectcore image2cache(" + image.getWidth() + "*" + image.getHeight() + ") use" + t + " ms");
        } else {
            NDebug.b(NDebug.a, "ERROR:effectcore image2cache image is null");
        }
        return result;
    }

    public static boolean androidBitmap2Cache(Bitmap androidbmp, String cacheMode) {
        boolean result = false;
        long t = System.currentTimeMillis();
        if (androidbmp != null) {
            result = nativeAndroidBtimap2Cache(androidbmp, cacheMode);
            t = System.currentTimeMillis() - t;
            NDebug.d(NDebug.a, "effectcore image2cache(" + androidbmp.getWidth() + "*" + androidbmp.getHeight() + ") use" + t + " ms");
        } else {
            NDebug.b(NDebug.a, "ERROR:effectcore image2cache image is null");
        }
        return result;
    }

    public static Bitmap cache2AndroidBitmap(String cacheMode) {
        return nativeCache2AndroidBtimap(cacheMode);
    }

    public static FaceData cache2FaceData(String cacheMode) {
        FaceData facedata = new FaceData();
        // The native boolean is ignored, so a new FaceData is returned even when loading fails,
        // and it may never have been filled.
        nativeCache2FaceData(cacheMode, facedata.nativeInstance());
        return facedata;
    }

    public static NativeBitmap cache2image(String cacheMode) {
        // Allocates a new bitmap and fills it through cache2image, which also invalidates it. The
        // boolean result is dropped, so callers cannot tell a failed load from a successful one.
        NativeBitmap image = NativeBitmap.createBitmap();
        cache2image(cacheMode, image);
        return image;
    }
}
