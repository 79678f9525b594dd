/*
 * Holds the fields shared by effect parameter subclasses: load reads effectType and hasParams over
 * JNI using nativeInstance, while setNativeInstance and sync are empty hooks for subclasses to
 * fill.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEBaseParams {

    public long nativeInstance;
    public int effectType = 0;
    public boolean hasParams = false; // 是否有具体参数

    public MTEEBaseParams() {
    }

    public MTEEBaseParams(@NonNull MTEEBaseParams obj) {
        copyFrom(obj);
    }

    /**
     * Subclass copyFrom methods take their own type and so overload this one; through a
     * MTEEBaseParams reference only these three fields are copied.
     */
    public void copyFrom(MTEEBaseParams obj) {
        this.nativeInstance = obj.nativeInstance;
        this.effectType = obj.effectType;
        this.hasParams = obj.hasParams;
    }

    public void setNativeInstance(long instance) {
    }

    public void load() {
        effectType = native_getEffectType(nativeInstance);
        hasParams = native_getHasParams(nativeInstance);
    }

    public void sync() {
    }

    // JNI Entries
    private native int native_getEffectType(long packInstance);
    private native boolean native_getHasParams(long packInstance);
}
