/*
 * Mirrors one native boolean option parameter. load reads keep, hasValue and the current and
 * default values from the native object at nativeInstance. sync writes only the current value and
 * keep back, so local changes to hasValue or defaultValue never reach native code. copyFrom and
 * the copy constructor also copy the handle, so copies refer to the same native object.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEParamOption {
    private long nativeInstance;
    public boolean keep = false;
    public boolean hasValue = false;
    public boolean currentValue = false;
    public boolean defaultValue = false;

    public MTEEParamOption() {
    }

    public MTEEParamOption(@NonNull MTEEParamOption paramOption) {
        copyFrom(paramOption);
    }

    public void copyFrom(@NonNull MTEEParamOption paramOption) {
        nativeInstance = paramOption.nativeInstance;
        keep = paramOption.keep;
        hasValue = paramOption.hasValue;
        currentValue = paramOption.currentValue;
        defaultValue = paramOption.defaultValue;
    }

    public void load () {
        keep = native_isKeep(nativeInstance);
        hasValue = native_getHasValue(nativeInstance);
        currentValue = native_getCurrentValue(nativeInstance);
        defaultValue = native_getDefaultValue(nativeInstance);
    }

    public void setNativeInstance(long instance) {
        nativeInstance = instance;
    }

    public void sync() {
        native_setCurrentValue(nativeInstance, currentValue, keep);
    }

    private native boolean native_isKeep(long self);

    private native boolean native_getHasValue(long self);

    private native boolean native_getCurrentValue(long self);

    private native boolean native_getDefaultValue(long self);

    private native void native_setCurrentValue(long self, boolean currentValue, boolean keep);
}
