/*
 * Caches one native parameter that combines an on/off option with a float value, range, defaults
 * and keep flag. load reads all of these from the native object. sync writes only currentOption,
 * currentValue and keep in a single call, leaving defaults, range and hasValue unchanged on the
 * native side. The handle comes from setNativeInstance, and copies share it with their source.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEParamDegree
{
    public boolean keep = false;
    public boolean hasValue = false;
    /**
     * currentOption travels with currentValue in sync; defaultOption is only ever read.
     */
    public boolean currentOption = false;
    public boolean defaultOption = false;
    public float currentValue = 0f; // current degree value
    public float defaultValue = 0f; // default degree value
    public float minValue = 0f; // minimum degree value
    /**
     * The range is 0 to 1 until load fills in the native one, and nothing here keeps currentValue
     * inside it.
     */
    public float maxValue = 1f; // maximum degree value
    private long nativeInstance;

    public void copyFrom(@NonNull MTEEParamDegree params)
    {
        nativeInstance = params.nativeInstance;
        keep = params.keep;
        hasValue = params.hasValue;
        currentOption = params.currentOption;
        defaultOption = params.defaultOption;
        currentValue = params.currentValue;
        defaultValue = params.defaultValue;
        minValue = params.minValue;
        maxValue = params.maxValue;
    }

    public void load()
    {
        keep = native_isKeep(nativeInstance);
        hasValue = native_getHasValue(nativeInstance);
        currentOption = native_getCurrentOption(nativeInstance);
        defaultOption = native_getDefaultOption(nativeInstance);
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
        // The argument order is option, value, keep: option true, value 0.5 and keep false are
        // sent as (handle, true, 0.5, false).
        native_setValue(nativeInstance, currentOption, currentValue, keep);
    }

    public MTEEParamDegree()
    {
    }

    public MTEEParamDegree(@NonNull MTEEParamDegree params)
    {
        // Delegating to copyFrom works here because every field is a primitive.
        copyFrom(params);
    }

    private native boolean native_isKeep(long l);

    private native boolean native_getHasValue(long l);

    private native boolean native_getCurrentOption(long l);

    private native boolean native_getDefaultOption(long l);

    private native float native_getCurrentValue(long l);

    private native float native_getDefaultValue(long l);

    private native float native_getMinValue(long l);

    private native float native_getMaxValue(long l);

    private native void native_setCurrentOption(long l, boolean o);

    private native void native_setCurrentValue(long l, float f);

    private native void native_setMinValue(long l, float f);

    private native void native_setMaxValue(long l, float f);

    private native void native_setValue(long l, boolean c, float d, boolean k);
}
