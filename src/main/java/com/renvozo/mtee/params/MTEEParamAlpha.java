/*
 * Caches one native float parameter, with its range, default and flags, on the Java side. load
 * reads every field from the native object at nativeInstance. sync sends back only currentValue
 * and keep in one call, so edits to the other fields stay local. setNativeInstance must supply the
 * handle before either call.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEParamAlpha
{
    public boolean keep = false;
    /**
     * Read by load and carried by copyFrom, but never sent by sync.
     */
    public boolean hasValue = false;
    public float currentValue = 0f; // current alpha value
    public float defaultValue = 0f; // default alpha value
    public float minValue = 0f; // minimum alpha value
    /**
     * These defaults describe a 0 to 1 range until load replaces them; currentValue is not clamped
     * to this range here.
     */
    public float maxValue = 1f; // maximum alpha value
    private long nativeInstance;

    public void copyFrom(@NonNull MTEEParamAlpha params)
    {
        // The handle is copied too, so both objects address one native parameter.
        nativeInstance = params.nativeInstance;
        keep = params.keep;
        hasValue = params.hasValue;
        currentValue = params.currentValue;
        defaultValue = params.defaultValue;
        minValue = params.minValue;
        maxValue = params.maxValue;
    }

    public void load()
    {
        keep = native_isKeep(nativeInstance);
        hasValue = native_getHasValue(nativeInstance);
        currentValue = native_getCurrentValue(nativeInstance);
        defaultValue = native_getDefaultValue(nativeInstance);
        minValue = native_getMinValue(nativeInstance);
        maxValue = native_getMaxValue(nativeInstance);
    }

    public void setNativeInstance(long l)
    {
        nativeInstance = l;
    }

    public void sync()
    {
        native_setValue(nativeInstance, currentValue, keep);
    }

    public MTEEParamAlpha()
    {
    }

    public MTEEParamAlpha(@NonNull MTEEParamAlpha params)
    {
        copyFrom(params);
    }

    private native boolean native_isKeep(long l);

    private native boolean native_getHasValue(long l);

    private native float native_getCurrentValue(long l);

    private native float native_getDefaultValue(long l);

    private native float native_getMinValue(long l);

    private native float native_getMaxValue(long l);

    private native void native_setCurrentValue(long l, float f);

    private native void native_setMinValue(long l, float f);

    private native void native_setMaxValue(long l, float f);

    private native void native_setValue(long l, float f, boolean k);
}
