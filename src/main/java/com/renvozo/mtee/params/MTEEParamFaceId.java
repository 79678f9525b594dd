/*
 * Holds an integer face id parameter mirrored from a native object, along with keep and hasValue
 * flags. load reads all four values, and sync writes currentValue and keep back. Both need
 * setNativeInstance to have supplied the handle first.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEParamFaceId
{
    /**
     * Both values start at NO_FACE_ID until load replaces them.
     */
    public static final int NO_FACE_ID = 100;

    public boolean keep = false;
    public boolean hasValue = false;
    public int currentValue = NO_FACE_ID; // current faceId value
    public int defaultValue = NO_FACE_ID;
    private long nativeInstance;

    public void copyFrom(@NonNull MTEEParamFaceId params)
    {
        // Copying the handle makes both objects drive the same native parameter.
        nativeInstance = params.nativeInstance;
        keep = params.keep;
        hasValue = params.hasValue;
        currentValue = params.currentValue;
        defaultValue = params.defaultValue;
    }

    public void load()
    {
        keep = native_isKeep(nativeInstance);
        hasValue = native_getHasValue(nativeInstance);
        currentValue = native_getCurrentValue(nativeInstance);
        defaultValue = native_getDefaultValue(nativeInstance);
    }

    public void setNativeInstance(long l)
    {
        nativeInstance = l;
    }

    public void sync()
    {
        // defaultValue and hasValue are not written.
        native_setCurrentValue(nativeInstance, currentValue, keep);
    }

    public MTEEParamFaceId()
    {
    }

    public MTEEParamFaceId(@NonNull MTEEParamFaceId params)
    {
        copyFrom(params);
    }

    private native boolean native_isKeep(long l);

    private native boolean native_getHasValue(long l);

    private native int native_getCurrentValue(long l);

    private native int native_getDefaultValue(long l);

    private native void native_setCurrentValue(long l, int c, boolean k);
}
