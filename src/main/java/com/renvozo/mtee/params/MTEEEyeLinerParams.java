/*
 * Binds a native parameter block to two child objects, an alpha and a color. setNativeInstance
 * hands each the handle returned by its native getter for the parent handle; copyFrom, load and
 * sync always process the base class before alpha and then color.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEEyeLinerParams extends MTEEBaseParams {
    @NonNull
    public final MTEEParamAlpha alpha;
    @NonNull
    public final MTEEParamColor color;

    public MTEEEyeLinerParams() {
        alpha = new MTEEParamAlpha();
        color = new MTEEParamColor();
    }

    /**
     * Overloaded on this exact class; a supertype-typed argument resolves to another overload,
     * leaving alpha and color unchanged.
     */
    public void copyFrom(@NonNull MTEEEyeLinerParams other) {
        super.copyFrom(other);
        alpha.copyFrom(other.alpha);
        color.copyFrom(other.color);
    }

    @Override
    public void load() {
        super.load();
        alpha.load();
        color.load();
    }

    @Override
    public void setNativeInstance(long nativeInstance) {
        this.nativeInstance = nativeInstance;
        alpha.setNativeInstance(native_getAlpha(nativeInstance));
        color.setNativeInstance(native_getColor(nativeInstance));
    }

    @Override
    public void sync() {
        super.sync();
        alpha.sync();
        color.sync();
    }

    private native long native_getAlpha(long nativeInstance);

    private native long native_getColor(long nativeInstance);

    public MTEEEyeLinerParams(@NonNull MTEEEyeLinerParams other) {
        super(other);
        alpha = new MTEEParamAlpha(other.alpha);
        color = new MTEEParamColor(other.color);
    }
}
