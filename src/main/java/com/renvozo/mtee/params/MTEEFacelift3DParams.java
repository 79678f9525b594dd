/*
 * Bundles five degree parameters under one base parameter object. copyFrom, load and sync run the
 * base version first and then the same call on all five children. setNativeInstance stores the
 * handle and then gives each child a handle. Each method visits the children in one fixed order,
 * from noseFill to stretchFace, which is not the order the fields are declared in.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEFacelift3DParams extends MTEEBaseParams {
    @NonNull
    public final MTEEParamDegree stretchFace;

    @NonNull
    public final MTEEParamDegree plumpCheeks;

    @NonNull
    public final MTEEParamDegree convexMouth;

    @NonNull
    public final MTEEParamDegree foreheadFill;

    @NonNull
    public final MTEEParamDegree noseFill;

    /**
     * Each child is updated through its own copyFrom rather than replaced, since the fields are
     * final and keep their instances.
     */
    public void copyFrom(@NonNull MTEEFacelift3DParams other) {
        super.copyFrom(other);
        noseFill.copyFrom(other.noseFill);
        foreheadFill.copyFrom(other.foreheadFill);
        plumpCheeks.copyFrom(other.plumpCheeks);
        convexMouth.copyFrom(other.convexMouth);
        stretchFace.copyFrom(other.stretchFace);
    }

    public void load() {
        super.load();
        noseFill.load();
        foreheadFill.load();
        plumpCheeks.load();
        convexMouth.load();
        stretchFace.load();
    }

    /**
     * nativeInstance is assigned before the five getters read it, and each returned handle goes to
     * the child of the same name.
     */
    public void setNativeInstance(long value) {
        nativeInstance = value;
        noseFill.setNativeInstance(native_getNoseFill(nativeInstance));
        foreheadFill.setNativeInstance(native_getForeheadFill(nativeInstance));
        plumpCheeks.setNativeInstance(native_getPlumpCheeks(nativeInstance));
        convexMouth.setNativeInstance(native_getConvexMouth(nativeInstance));
        stretchFace.setNativeInstance(native_getStretchFace(nativeInstance));
    }

    public void sync() {
        super.sync();
        noseFill.sync();
        foreheadFill.sync();
        plumpCheeks.sync();
        convexMouth.sync();
        stretchFace.sync();
    }

    /**
     * This constructor does not call setNativeInstance, so the children get native handles only
     * when that method runs.
     */
    public MTEEFacelift3DParams() {
        noseFill = new MTEEParamDegree();
        foreheadFill = new MTEEParamDegree();
        plumpCheeks = new MTEEParamDegree();
        convexMouth = new MTEEParamDegree();
        stretchFace = new MTEEParamDegree();
    }

    /**
     * New child objects are built from the source's children, so the two params objects never
     * share a child instance.
     */
    public MTEEFacelift3DParams(@NonNull MTEEFacelift3DParams src) {
        super(src);
        noseFill = new MTEEParamDegree(src.noseFill);
        foreheadFill = new MTEEParamDegree(src.foreheadFill);
        plumpCheeks = new MTEEParamDegree(src.plumpCheeks);
        convexMouth = new MTEEParamDegree(src.convexMouth);
        stretchFace = new MTEEParamDegree(src.stretchFace);
    }

    private native long native_getNoseFill(long instance);

    private native long native_getForeheadFill(long instance);

    private native long native_getPlumpCheeks(long instance);

    private native long native_getConvexMouth(long instance);

    private native long native_getStretchFace(long instance);
}
