/*
 * Java mirror of a native parameter block with one alpha child: setNativeInstance must run first
 * so the child gets its handle, then load reads the base fields before alpha and sync keeps the
 * same order.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEAegyoSalParams extends MTEEBaseParams {

    @NonNull
    public final MTEEParamAlpha alpha;

    public MTEEAegyoSalParams() {
        alpha = new MTEEParamAlpha();
    }

    public MTEEAegyoSalParams(@NonNull MTEEAegyoSalParams obj) {
        super(obj);
        alpha = new MTEEParamAlpha(obj.alpha);
    }

    public void copyFrom(@NonNull MTEEAegyoSalParams obj) {
        super.copyFrom(obj);
        this.alpha.copyFrom(obj.alpha);
    }

    @Override
    public void setNativeInstance(long instance) {
        // Stored here because the base setNativeInstance is empty while base load reads this
        // field.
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
