/*
 * Creates a native noise-reduction handle in the constructor and deletes it through
 * delete_AudioNoiseReduction when the object is finalized; noise suppression itself is a static
 * native call that takes a handle explicitly.
 */
package com.renvozo.media.tools.filter;

import com.renvozo.media.tools.NativeLoader;

/**
 * audio noise reduction
 */
public class AudioNoiseReduction {
    static {
        // Runs before any native method of this class is called.
        NativeLoader.loadLibraries();
    }

    private final long nativeHandle;

    public AudioNoiseReduction(){
        nativeHandle = new_AudioNoiseReduction();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            delete_AudioNoiseReduction(nativeHandle);
        } finally {
            super.finalize();
        }
    }
    public static native long new_AudioNoiseReduction();

    public static native int _AudioNoiseReduction_noiseSuppression(long _ret,java.lang.String srcPCMBuffer, String dstPCMFile, int dimen, int dataSize);

    public static native void delete_AudioNoiseReduction(long jarg1);
}
