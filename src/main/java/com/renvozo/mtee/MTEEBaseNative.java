/*
 * Keeps a native handle as a long and loads the native libraries before the handle is set; zero
 * means no handle, and release frees a nonzero handle at most once.
 */
package com.renvozo.mtee;

import androidx.annotation.RestrictTo;

public class MTEEBaseNative {

    public long nativeInstance;

    public MTEEBaseNative() {
        MTEEGlobalSetting.tryLoadLibrary();
        nativeInstance = createInstance();
    }

    public long createInstance() {
        return 0;
    }

    public MTEEBaseNative(long instance) {
        MTEEGlobalSetting.tryLoadLibrary();
        nativeInstance = instance;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public long getNativeInstance() {
        return nativeInstance;
    }

    public void resetNativeInstance() {
        // Drops the handle without calling releaseInstance, so release and finalize then do
        // nothing.
        nativeInstance = 0;
    }

    @Override
    public void finalize() throws Throwable {
        release();
    }

    public void release() {
        if (nativeInstance != 0) {
            releaseInstance();
            nativeInstance = 0;
        }
    }

    public void releaseInstance() {}
}
