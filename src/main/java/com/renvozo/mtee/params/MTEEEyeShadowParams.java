/*
 * Groups an alpha and a color parameter under one base parameter object; copyFrom, load and sync
 * run the base version first and then the same call on alpha, then on color.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEEyeShadowParams extends MTEEBaseParams {
    @NonNull
    public final MTEEParamAlpha alpha;

    @NonNull
    public final MTEEParamColor color;

    public void copyFrom(@NonNull MTEEEyeShadowParams other) {
        super.copyFrom(other);
        alpha.copyFrom(other.alpha);
        color.copyFrom(other.color);
    }

    public void load() {
        super.load();
        alpha.load();
        color.load();
    }

    /**
     * The handle is stored first because both native getters read nativeInstance; neither
     * constructor calls this method, so alpha and color get native handles only here.
     */
    public void setNativeInstance(long value) {
        nativeInstance = value;
        alpha.setNativeInstance(native_getAlpha(nativeInstance));
        color.setNativeInstance(native_getColor(nativeInstance));
    }

    public void sync() {
        super.sync();
        alpha.sync();
        color.sync();
    }

    public MTEEEyeShadowParams() {
        alpha = new MTEEParamAlpha();
        color = new MTEEParamColor();
    }

    public MTEEEyeShadowParams(@NonNull MTEEEyeShadowParams src) {
        super(src);
        alpha = new MTEEParamAlpha(src.alpha);
        color = new MTEEParamColor(src.color);
    }

    private native long native_getAlpha(long instance);

    private native long native_getColor(long instance);
}
