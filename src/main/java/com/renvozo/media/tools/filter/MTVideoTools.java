/*
 * Holds one MTVideoTools handle, either created here or wrapped from outside. release deletes an
 * owned handle once and then zeroes it, and finalize calls release.
 */
package com.renvozo.media.tools.filter;

import com.renvozo.media.tools.NativeLoader;

public class MTVideoTools {
    static {
        // Only Exceptions are caught and printed here; an Error thrown by loadLibraries still
        // fails class initialization.
        try {
            NativeLoader.loadLibraries();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public transient boolean ownsNative;
    public transient long nativePointer;

    public MTVideoTools(long nativePointer, boolean ownsNative) {
        this.ownsNative = ownsNative;
        this.nativePointer = nativePointer;
    }

    /**
     * Synchronized, so concurrent callers cannot both delete the handle.
     */
    public synchronized void release() {
        if (nativePointer != 0) {
            if (ownsNative) {
                ownsNative = false;
                MediaEditJNI.delete_MTVideoTools(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    public void finalize() {
        release();
    }

    public MTVideoTools() {
        this(MediaEditJNI.new_MTVideoTools(), true);
    }
}
