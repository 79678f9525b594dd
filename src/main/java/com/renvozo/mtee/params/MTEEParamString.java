/*
 * Mirrors one native string parameter. load replaces keep, hasValue and both strings with what the
 * native object at nativeInstance reports, and sync writes the current string and keep back.
 * Strings are immutable, so copyFrom can share the references. Both strings stay null until the
 * first load.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEParamString {
    private long nativeInstance;
    public boolean keep = false;
    public boolean hasValue = false;
    public String currentValue;
    public String defaultValue;

    public MTEEParamString() {
    }

    public MTEEParamString(@NonNull MTEEParamString paramString) {
        copyFrom(paramString);
    }

    public void copyFrom(@NonNull MTEEParamString paramString) {
        nativeInstance = paramString.nativeInstance;
        keep = paramString.keep;
        hasValue = paramString.hasValue;
        currentValue = paramString.currentValue;
        defaultValue = paramString.defaultValue;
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

    private native String native_getCurrentValue(long self);

    private native String native_getDefaultValue(long self);

    private native void native_setCurrentValue(long self, String currentValue, boolean keep);
}
