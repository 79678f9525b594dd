/*
 * Parameter group with a single trapezius degree child. setNativeInstance fetches the child's
 * native handle from the group handle, and load, sync and copying handle the base class state
 * first and then the child.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEShoulderParams extends MTEEBaseParams {
    @NonNull
    public final MTEEParamDegree trapezius;

    public MTEEShoulderParams() {
        trapezius = new MTEEParamDegree();
    }

    public MTEEShoulderParams(@NonNull MTEEShoulderParams params) {
        super(params);
        trapezius = new MTEEParamDegree(params.trapezius);
    }

    public void copyFrom(@NonNull MTEEShoulderParams params) {
        super.copyFrom(params);
        trapezius.copyFrom(params.trapezius);
    }

    @Override
    public void load() {
        super.load();
        trapezius.load();
    }

    @Override
    public void setNativeInstance(long instance) {
        nativeInstance = instance;
        // The child handle is looked up again on every group change, so trapezius never keeps a
        // handle from an earlier group object.
        trapezius.setNativeInstance(native_getTrapezius(instance));
    }

    @Override
    public void sync() {
        super.sync();
        trapezius.sync();
    }

    private native long native_getTrapezius(long self);
}
