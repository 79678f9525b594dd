/*
 * Mirrors a text parameter. load reads the current and default strings from the native object, and
 * sync writes back only the current one, with keep.
 */
package com.renvozo.mtee.params.table;

import androidx.annotation.NonNull;

public class MTEETableParamString extends MTEETableParamBase {

    public String currentValue;
    public String defaultValue;

    public MTEETableParamString() {
        type = 4;
    }

    @Override
    public void load() {
        super.load();
        currentValue = native_getCurrentValue(nativeInstance);
        defaultValue = native_getDefaultValue(nativeInstance);
    }

    @Override
    public void sync() {
        super.sync();
        native_setCurrentValue(nativeInstance, currentValue, keep);
    }

    public MTEETableParamString(@NonNull MTEETableParamString origin) {
        super(origin);
        // Sharing the string references with the origin is enough, because Java strings are
        // immutable.
        currentValue = origin.currentValue;
        defaultValue = origin.defaultValue;
    }

    private native String native_getCurrentValue(long nativeInstance);

    private native String native_getDefaultValue(long nativeInstance);

    private native void native_setCurrentValue(long nativeInstance, String value, boolean keep);
}
