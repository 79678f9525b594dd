/*
 * Single-alpha parameter mirror: setNativeInstance stores the handle and gives alpha a handle
 * looked up over JNI, then load and sync visit the base fields before alpha.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEContourParams extends MTEEBaseParams {

    @NonNull
    public final MTEEParamAlpha alpha;

    public MTEEContourParams() {
        alpha = new MTEEParamAlpha();
    }

    /**
     * Builds its own alpha from obj.alpha instead of sharing it.
     */
    public MTEEContourParams(@NonNull MTEEContourParams obj) {
        super(obj);
        alpha = new MTEEParamAlpha(obj.alpha);
    }

    public void copyFrom(@NonNull MTEEContourParams obj) {
        super.copyFrom(obj);
        this.alpha.copyFrom(obj.alpha);
    }

    @Override
    public void setNativeInstance(long instance) {
        this.nativeInstance = instance;
        alpha.setNativeInstance(native_getAlpha(instance));
    }

    @Override
    public void load() {
        super.load();
        alpha.load();
    }

    @Override
    public void sync() {
        super.sync();
        alpha.sync();
    }

    // JNI Entries
    private native long native_getAlpha(long instance);
}
