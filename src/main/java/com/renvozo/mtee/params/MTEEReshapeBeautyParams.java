/*
 * Parameter group with two degree children, contourSmoothDegree and jawlineRetouchDegree, each
 * tied to its own native sub-object. setNativeInstance derives both child handles from the group
 * handle. load, sync and copying each run the base step first and then the children in the same
 * fixed order. The copy constructor builds new child objects, while copyFrom copies into the
 * existing final ones.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEReshapeBeautyParams extends MTEEBaseParams {
    @NonNull
    public final MTEEParamDegree contourSmoothDegree;
    @NonNull
    public final MTEEParamDegree jawlineRetouchDegree;

    public MTEEReshapeBeautyParams() {
        contourSmoothDegree = new MTEEParamDegree();
        jawlineRetouchDegree = new MTEEParamDegree();
    }

    public MTEEReshapeBeautyParams(@NonNull MTEEReshapeBeautyParams params) {
        super(params);
        contourSmoothDegree = new MTEEParamDegree(params.contourSmoothDegree);
        jawlineRetouchDegree = new MTEEParamDegree(params.jawlineRetouchDegree);
    }

    /**
     * Copies into the existing children instead of replacing them, so any reference someone holds
     * to contourSmoothDegree or jawlineRetouchDegree still points at this group's child.
     */
    public void copyFrom(@NonNull MTEEReshapeBeautyParams params) {
        super.copyFrom(params);
        contourSmoothDegree.copyFrom(params.contourSmoothDegree);
        jawlineRetouchDegree.copyFrom(params.jawlineRetouchDegree);
    }

    @Override
    public void load() {
        super.load();
        contourSmoothDegree.load();
        jawlineRetouchDegree.load();
    }

    @Override
    public void setNativeInstance(long instance) {
        nativeInstance = instance;
        // Both child handles are requested with the new group handle, so neither child keeps a
        // handle from a previous group object.
        contourSmoothDegree.setNativeInstance(native_getContourSmoothDegree(instance));
        jawlineRetouchDegree.setNativeInstance(native_getJawlineRetouchDegree(instance));
    }

    @Override
    public void sync() {
        super.sync();
        contourSmoothDegree.sync();
        jawlineRetouchDegree.sync();
    }

    private native long native_getContourSmoothDegree(long self);

    private native long native_getJawlineRetouchDegree(long self);
}
