/*
 * Mirrors an on/off parameter. load reads the current and default states from the native object,
 * and sync writes back only the current state, with keep, so the default is never written from
 * here.
 */
package com.renvozo.mtee.params.table;

import androidx.annotation.NonNull;

public class MTEETableParamSwitch extends MTEETableParamBase {
    public boolean currentValue = false;
    public boolean defaultValue = false;

    public MTEETableParamSwitch() {
        // Type code 3 is the code that MTEETableParamUtil maps to this class.
        type = 3;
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

    public MTEETableParamSwitch(@NonNull MTEETableParamSwitch origin) {
        super(origin);
        currentValue = origin.currentValue;
        defaultValue = origin.defaultValue;
    }

    private native boolean native_getCurrentValue(long nativeInstance);

    private native boolean native_getDefaultValue(long nativeInstance);

    private native void native_setCurrentValue(long nativeInstance, boolean value, boolean keep);
}
