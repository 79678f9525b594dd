// Stand-in for the native effect core's bitmap (the core's native library is not available
// here): a handle with a size; 0 and 0x0 while no native image exists.
package com.renvozo.core.types;

public class NativeBitmap {

    public int width;
    public int height;

    public static NativeBitmap createBitmap() {
        return new NativeBitmap();
    }

    public long nativeInstance() {
        return 0L;
    }

    /** Drops the cached size, so it is read again from the native image. */
    public void invalidate() {
        width = 0;
        height = 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
