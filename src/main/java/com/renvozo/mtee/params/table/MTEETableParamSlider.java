/*
 * Mirrors a numeric slider parameter. load reads the current, default, minimum and maximum values
 * from the native object, and sync writes back only currentValue, together with keep. Until load
 * runs, the range stays at 0 to 1.
 */
package com.renvozo.mtee.params.table;

import androidx.annotation.NonNull;

public class MTEETableParamSlider extends MTEETableParamBase {

    public float currentValue = 0;
    public float defaultValue = 0;
    public float minValue = 0;
    public float maxValue = 1;

    public MTEETableParamSlider() {
        type = 1;
    }

    @Override
    public void load() {
        super.load();
        currentValue = native_getCurrentValue(nativeInstance);
        defaultValue = native_getDefaultValue(nativeInstance);
        minValue = native_getMinValue(nativeInstance);
        maxValue = native_getMaxValue(nativeInstance);
    }

    @Override
    public void sync() {
        super.sync();
        // The value is sent exactly as stored; nothing in this class clamps it to
        // minValue..maxValue.
        native_setValue(nativeInstance, currentValue, keep);
    }

    public MTEETableParamSlider(@NonNull MTEETableParamSlider origin) {
        super(origin);
        currentValue = origin.currentValue;
        defaultValue = origin.defaultValue;
        minValue = origin.minValue;
        maxValue = origin.maxValue;
    }

    private native float native_getMinValue(long nativeInstance);

    private native float native_getMaxValue(long nativeInstance);

    private native float native_getCurrentValue(long nativeInstance);

    private native float native_getDefaultValue(long nativeInstance);

    private native void native_setValue(long nativeInstance, float value, boolean keep);
}
