// Stand-in for the native effect core's library loader (the core's native library is not
// available here). loadLibrary tries the core library and leaves it unloaded when it is missing,
// so the classes that need it fail only when a native method is called.
package com.renvozo.core;

public class MteApplication {

    public static void loadLibrary() {
        try {
            System.loadLibrary("mtee_core");
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.w("MteApplication", "effect core library not available");
        }
    }
}
