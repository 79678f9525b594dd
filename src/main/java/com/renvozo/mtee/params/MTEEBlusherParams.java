/*
 * Mirrors a native parameter block with an alpha and a color child; setNativeInstance stores the
 * parent handle and resolves one handle per child over JNI, so it must run before load, which
 * reads the base fields and then each child, while sync walks the same order.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEBlusherParams extends MTEEBaseParams {

    @NonNull
    public final MTEEParamAlpha alpha;

    @NonNull
    public final MTEEParamColor color;

    public MTEEBlusherParams() {
        alpha = new MTEEParamAlpha();
        color = new MTEEParamColor();
    }

    /**
     * Child objects are rebuilt from the source's children rather than shared, while
     * nativeInstance is copied, so both objects refer to the same native handle.
     */
    public MTEEBlusherParams(@NonNull MTEEBlusherParams obj) {
        super(obj);
        alpha = new MTEEParamAlpha(obj.alpha);
        color = new MTEEParamColor(obj.color);
    }

    public void copyFrom(@NonNull MTEEBlusherParams obj) {
        super.copyFrom(obj);
        this.alpha.copyFrom(obj.alpha);
        this.color.copyFrom(obj.color);
    }

    @Override
    public void setNativeInstance(long instance) {
        this.nativeInstance = instance;
        alpha.setNativeInstance(native_getAlpha(instance));
        color.setNativeInstance(native_getColor(instance));
    }

    @Override
    public void load() {
        super.load();
        alpha.load();
        color.load();
    }

    @Override
    public void sync() {
        super.sync();
        alpha.sync();
        color.sync();
    }

    // JNI Entries
    private native long native_getAlpha(long instance);
    private native long native_getColor(long instance);
}
