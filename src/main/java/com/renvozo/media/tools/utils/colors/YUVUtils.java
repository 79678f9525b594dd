/*
 * Static native converters between ARGB, I420, NV12 and NV21 pixel layouts, operating on
 * ByteBuffers; loading the libraries in the static block happens before any of them runs.
 */
package com.renvozo.media.tools.utils.colors;

import com.renvozo.media.tools.NativeLoader;

import java.nio.ByteBuffer;

public class YUVUtils {
    static {
        NativeLoader.loadLibraries();
    }

    /**
     * Each converter takes the source and destination buffers plus the frame width and height and
     * returns a boolean; Java does no size check on the buffers.
     */
    public static native boolean ARGB2I420(ByteBuffer src, ByteBuffer dst, int width, int height);

    public static native boolean I420ToARGB(ByteBuffer src, ByteBuffer dst, int width, int height);

    public static native boolean I4202NV12(ByteBuffer src, ByteBuffer dst, int width, int height);

    public static native boolean I4202NV21(ByteBuffer src, ByteBuffer dst, int width, int height);

    public static native boolean ARGB2NV12(ByteBuffer src, ByteBuffer dst, int width, int height);

    public static native boolean ARGB2NV21(ByteBuffer src, ByteBuffer dst, int width, int height);

    public static native boolean NV12ToARGB(ByteBuffer src, ByteBuffer dst, int width, int height);

    public static native boolean NV21ToARGB(ByteBuffer src, ByteBuffer dst, int width, int height);
}
