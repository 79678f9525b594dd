/*
 * Thin Java front for a native "yuvwrapper" library doing NV21 cropping, NV21-to-RGBA conversion
 * with rotation and scaling, RGBA-to-gray conversion and region brightness. The library is loaded
 * once, from the static initializer, through double-checked locking. Public methods pick the
 * matching native overload by argument type, or first check their arguments before calling into
 * native code.
 */
package com.renvozo.library.camera.yuvutil;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import app.nativelib.NativeLibLoader;
import com.getkeepsafe.relinker.ReLinker;

import java.nio.ByteBuffer;

/**
 * 处理yuv相关数据操作
 */
public final class YuvUtils {

    /**
     * Volatile so that the unlocked first check in loadLibrary sees a true value written by
     * another thread.
     */
    public static volatile boolean loaded = false;

    static {
        // Runs on class initialization, so the native methods are bound before any public method
        // can call them.
        loadLibrary();
    }

    public static void loadLibrary() {
        if (!loaded) {
            synchronized (YuvUtils.class) {
                if (!loaded) {
                    // Without a context from NativeLibLoader the plain System.loadLibrary is used;
                    // with one, the ReLinker library's loader is used, which takes a Context.
                    Context context = NativeLibLoader.getContext();
                    if (null == context) {
                        Log.d("YuvUtils", "System.loadLibrary");
                        System.loadLibrary("yuvwrapper");
                    } else {
                        Log.d("YuvUtils", "ReLinker.loadLibrary");
                        ReLinker.loadLibrary(context, "yuvwrapper");
                    }
                    // Set only after the load call returns without throwing, so an exception from
                    // the load leaves the flag false.
                    loaded = true;
                }
            }
        }
    }

    public static void yuvNv21Crop(byte[] yuvSrc
            , int srcWidth
            , int srcHeight
            , byte[] yuvDst
            , int x
            , int y
            , int desWidth
            , int desHeight) {
        // Passes every argument straight through; the crop origin x, y and the destination size
        // are given in pixels of the source frame.
        yuvNv21CropNative(yuvSrc, srcWidth, srcHeight, yuvDst, x, y, desWidth, desHeight);
    }

    /**
     * 转换 yuv 数据至 rgba
     */
    public static void nv21ToRgbaRotateScale(@NonNull byte[] yuv
            , @NonNull byte[] uv
            , int yuvWidth
            , int yuvHeight
            , int expectWidth
            , int expectHeight
            , int rotation
            , boolean h
            , boolean v
            , byte[] rgba) {
        // Because rgba is a byte[], overload resolution picks the byte[]-destination native
        // method, not the ByteBuffer one.
        NV21ToRGBARotateScale(yuv,
                uv,
                yuvWidth,
                yuvHeight,
                expectWidth,
                expectHeight,
                rotation,
                h,
                v,
                rgba);
    }

    /**
     * 转换 rgbaBuffer 到 灰度 yuv数据
     */
    public static void rgbaBufferToGray(@NonNull ByteBuffer rgbaBuffer
            , int width
            , @NonNull byte[] yBuffer
            , int scalingFactor
            , int scaledWidth) {
        // A direct buffer goes to the native ByteBuffer overload as it is; a heap buffer is
        // unwrapped through array(), which throws for a read-only heap buffer.
        if (rgbaBuffer.isDirect()) {
            RGBA8888ToGray(rgbaBuffer, width, yBuffer, scalingFactor, scaledWidth);
        } else {
            rgbaArrayToGray(rgbaBuffer.array(), width, yBuffer, scalingFactor, scaledWidth);
        }
    }

    /**
     * 转换 rgbaArray 到 灰度 yuv数据
     */
    public static void rgbaArrayToGray(@NonNull byte[] rgbaArray
            , int width
            , @NonNull byte[] yBuffer
            , int scalingFactor
            , int scaledWidth) {
        // Calls the overload whose source and gray output are both plain arrays.
        RGBA8888ToGray(rgbaArray, width, yBuffer, scalingFactor, scaledWidth);
    }

    /**
     * 转换 nv12 / nv21 至 rgba
     */
    private static native void NV21ToRGBARotateScale(@NonNull ByteBuffer yuv
            , @NonNull byte[] uv
            , int yuvWidth
            , int yuvHeight
            , int expectDstWidth
            , int expectDstHeight
            , int rotation
            , boolean h
            , boolean v
            , ByteBuffer dst);

    /**
     * Overloads differ only in whether the source and destination are arrays or ByteBuffers; the
     * Java wrappers choose among them.
     */
    private static native void NV21ToRGBARotateScale(@NonNull byte[] yuv
            , @NonNull byte[] uv
            , int yuvWidth
            , int yuvHeight
            , int expectDstWidth
            , int expectDstHeight
            , int rotation
            , boolean h
            , boolean v
            , byte[] dst);

    /**
     * 转换 argb8888 到 nv21/nv12
     */
    private static native void ARGB8888ToNV12(ByteBuffer argb8888Src, byte[] nv12, int width, int height);

    private static native void ARGB8888ToNV12(byte[] argb8888Src, byte[] nv12, int width, int height);

    /**
     * 转换 argb8888 到 灰度 yuv数据
     */
    private static native void ARGB8888ToGray(ByteBuffer argb8888Src, int width, byte[] ygray, int scalingFactor,
                                              int scaledWidth);

    private static native void ARGB8888ToGray(byte[] argb8888Src, int width, byte[] ygray, int scalingFactor,
                                              int scaledWidth);

    /**
     * 转换 rgba8888 到 灰度 yuv数据
     */
    private static native void RGBA8888ToGray(ByteBuffer rgba_8888Src, int width, ByteBuffer ygray_8Src, int
            scalingFactor, int scaledWidth);

    private static native void RGBA8888ToGray(ByteBuffer rgba_8888Src, int width, byte[] ygray_8Src, int scalingFactor,
                                              int scaledWidth);

    private static native void RGBA8888ToGray(byte[] rgba_8888Src, int width, ByteBuffer ygray_8Src, int scalingFactor,
                                              int scaledWidth);

    private static native void RGBA8888ToGray(byte[] rgba_8888Src, int width, byte[] ygray_8Src, int scalingFactor,
                                              int scaledWidth);

    private static native void yuvNv21CropNative(byte[] yuvSrc
            , int srcWidth
            , int srcHeight
            , byte[] yuvDst
            , int x
            , int y
            , int desWidth
            , int desHeight);

    /**
     * The region is given as fractions of the frame rather than pixels; see calculateAvgBrightness
     * for how a RectF maps onto these arguments.
     */
    private static native int nativeCalculateAvgBrightness(byte[] yuvSrc
            , int width
            , int height
            , int scale
            , float xPercent
            , float yPercent
            , float widthPercent
            , float heightPercent
    );

    /**
     * Returns -1, without calling native code, for a null or empty frame or a null region.
     * Otherwise the RectF is read as fractions; for example, (0.25, 0.25, 0.75, 0.75) passes
     * x=0.25, y=0.25, width=0.5, height=0.5.
     */
    public static int calculateAvgBrightness(byte[] yuvSrc, int width, int height, int scale, RectF regionPercent) {
        if (yuvSrc == null || yuvSrc.length == 0) {
            return -1;
        }
        if (regionPercent == null) {
            return -1;
        }
        return nativeCalculateAvgBrightness(yuvSrc, width, height, scale, regionPercent.left, regionPercent.top,
                regionPercent.width(), regionPercent.height());
    }
}
