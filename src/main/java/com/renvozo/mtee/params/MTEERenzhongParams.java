/*
 * Parameter group holding a single alpha child bound to a native sub-object. setNativeInstance
 * looks up the child's handle from the group handle, and load and sync run the base class step
 * first and then the child's.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEERenzhongParams extends MTEEBaseParams {
    @NonNull
    public final MTEEParamAlpha alpha;

    public MTEERenzhongParams() {
        alpha = new MTEEParamAlpha();
    }

    public MTEERenzhongParams(@NonNull MTEERenzhongParams params) {
        super(params);
        alpha = new MTEEParamAlpha(params.alpha);
    }

    public void copyFrom(@NonNull MTEERenzhongParams params) {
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
        nativeInstance = instance;
        // The child handle is fetched again every time the group handle changes, so the child
        // follows the current group object.
        alpha.setNativeInstance(native_getAlpha(instance));
    }

    @Override
    public void sync() {
        super.sync();
        alpha.sync();
    }

    private native long native_getAlpha(long self);
}
