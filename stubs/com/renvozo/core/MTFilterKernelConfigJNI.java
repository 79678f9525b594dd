// Stand-in for the filter kernel's native library loader (the kernel's native library is not
// available here). loadLibrary tries the kernel library and leaves it unloaded when it is missing.
package com.renvozo.core;

public class MTFilterKernelConfigJNI {

    public static void loadLibrary() {
        try {
            System.loadLibrary("mtfilterkernel");
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.w("MTFilterKernel", "filter kernel library not available");
        }
    }
}
