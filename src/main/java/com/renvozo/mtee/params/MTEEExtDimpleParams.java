/*
 * Parameter group with one alpha sub-parameter. copyFrom, load and sync call the base class
 * version first and then alpha's, and setNativeInstance passes alpha the sub-handle that
 * native_getAlpha returns for this group's handle.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEExtDimpleParams extends MTEEBaseParams {

    @NonNull
    public final MTEEParamAlpha alpha;

    public MTEEExtDimpleParams() {
        super();
        alpha = new MTEEParamAlpha();
    }

    public void copyFrom(@NonNull MTEEExtDimpleParams params) {
        super.copyFrom(params);
        alpha.copyFrom(params.alpha);
    }

    @Override
    public void load() {
        super.load();
        alpha.load();
    }

    @Override
    public void setNativeInstance(long instance) {
        // Writes the inherited handle field directly, without calling super.setNativeInstance.
        nativeInstance = instance;
        alpha.setNativeInstance(native_getAlpha(instance));
    }

    @Override
    public void sync() {
        super.sync();
        alpha.sync();
    }

    public MTEEExtDimpleParams(@NonNull MTEEExtDimpleParams params) {
        super(params);
        alpha = new MTEEParamAlpha(params.alpha);
    }

    private native long native_getAlpha(long cptr);
}
