/*
 * Mirrors a native parameter block made of nine degree children. setNativeInstance records the
 * parent handle and fetches a separate child handle for each degree over JNI. load then reads
 * effectType and hasParams through the base class before reading the nine children, and sync
 * pushes each child in the same fixed order. The copy constructor and copyFrom match the nine
 * child objects to the source's by field name.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEBodyliftParams extends MTEEBaseParams {

    /**
     * Each degree field is final and created in both constructors, so it is never null; copyFrom
     * writes into these objects instead of replacing them.
     */
    @NonNull
    public final MTEEParamDegree slimDegree;

    @NonNull
    public final MTEEParamDegree headShrinkDegree;

    @NonNull
    public final MTEEParamDegree lengthenDegree;

    @NonNull
    public final MTEEParamDegree armSlimDegree;

    @NonNull
    public final MTEEParamDegree shoulderDegree;

    @NonNull
    public final MTEEParamDegree waistSlimDegree;

    @NonNull
    public final MTEEParamDegree legSlimDegree;

    @NonNull
    public final MTEEParamDegree hipSlimDegree;

    @NonNull
    public final MTEEParamDegree chestEnlargeDegree;

    public MTEEBodyliftParams() {
        slimDegree = new MTEEParamDegree();
        headShrinkDegree = new MTEEParamDegree();
        lengthenDegree = new MTEEParamDegree();
        armSlimDegree = new MTEEParamDegree();
        shoulderDegree = new MTEEParamDegree();
        waistSlimDegree = new MTEEParamDegree();
        legSlimDegree = new MTEEParamDegree();
        hipSlimDegree = new MTEEParamDegree();
        chestEnlargeDegree = new MTEEParamDegree();
    }

    /**
     * super(obj) runs first and copies nativeInstance, effectType and hasParams; then each child
     * is built from the matching source child, giving this object its own nine child instances.
     */
    public MTEEBodyliftParams(@NonNull MTEEBodyliftParams obj) {
        super(obj);
        slimDegree = new MTEEParamDegree(obj.slimDegree);
        headShrinkDegree = new MTEEParamDegree(obj.headShrinkDegree);
        lengthenDegree = new MTEEParamDegree(obj.lengthenDegree);
        armSlimDegree = new MTEEParamDegree(obj.armSlimDegree);
        shoulderDegree = new MTEEParamDegree(obj.shoulderDegree);
        waistSlimDegree = new MTEEParamDegree(obj.waistSlimDegree);
        legSlimDegree = new MTEEParamDegree(obj.legSlimDegree);
        hipSlimDegree = new MTEEParamDegree(obj.hipSlimDegree);
        chestEnlargeDegree = new MTEEParamDegree(obj.chestEnlargeDegree);
    }

    /**
     * Overloads rather than overrides the base copyFrom, because the parameter type differs; the
     * nine children are updated in place, so references already held to them keep pointing at the
     * current values.
     */
    public void copyFrom(@NonNull MTEEBodyliftParams obj) {
        super.copyFrom(obj);
        this.slimDegree.copyFrom(obj.slimDegree);
        this.headShrinkDegree.copyFrom(obj.headShrinkDegree);
        this.lengthenDegree.copyFrom(obj.lengthenDegree);
        this.armSlimDegree.copyFrom(obj.armSlimDegree);
        this.shoulderDegree.copyFrom(obj.shoulderDegree);
        this.waistSlimDegree.copyFrom(obj.waistSlimDegree);
        this.legSlimDegree.copyFrom(obj.legSlimDegree);
        this.hipSlimDegree.copyFrom(obj.hipSlimDegree);
        this.chestEnlargeDegree.copyFrom(obj.chestEnlargeDegree);
    }

    @Override
    public void setNativeInstance(long instance) {
        // The parent handle is stored before the lookups, and each native getter receives that
        // same handle, so calling this again with a new handle gives every child a handle derived
        // from the new parent.
        this.nativeInstance = instance;
        slimDegree.setNativeInstance(native_getSlimDegree(instance));
        headShrinkDegree.setNativeInstance(native_getHeadShrinkDegree(instance));
        lengthenDegree.setNativeInstance(native_getLengthenDegree(instance));
        armSlimDegree.setNativeInstance(native_getArmSlimDegree(instance));
        shoulderDegree.setNativeInstance(native_getShoulderDegree(instance));
        waistSlimDegree.setNativeInstance(native_getWaistSlimDegree(instance));
        legSlimDegree.setNativeInstance(native_getLegSlimDegree(instance));
        hipSlimDegree.setNativeInstance(native_getHipSlimDegree(instance));
        chestEnlargeDegree.setNativeInstance(native_getChestEnlargeDegree(instance));
    }

    @Override
    public void load() {
        // On a fresh object nativeInstance is 0 until setNativeInstance or a copy sets it, and
        // super.load passes it straight to native code, so the handle has to be set before this
        // runs.
        super.load();
        slimDegree.load();
        headShrinkDegree.load();
        lengthenDegree.load();
        armSlimDegree.load();
        shoulderDegree.load();
        waistSlimDegree.load();
        legSlimDegree.load();
        hipSlimDegree.load();
        chestEnlargeDegree.load();
    }

    @Override
    public void sync() {
        // Base sync does nothing, so the work here is the nine child syncs, in the same order as
        // load.
        super.sync();
        slimDegree.sync();
        headShrinkDegree.sync();
        lengthenDegree.sync();
        armSlimDegree.sync();
        shoulderDegree.sync();
        waistSlimDegree.sync();
        legSlimDegree.sync();
        hipSlimDegree.sync();
        chestEnlargeDegree.sync();
    }


    // JNI Entries
    private native long native_getSlimDegree(long instance);
    private native long native_getHeadShrinkDegree(long instance);
    private native long native_getLengthenDegree(long instance);
    private native long native_getArmSlimDegree(long instance);
    private native long native_getShoulderDegree(long instance);
    private native long native_getWaistSlimDegree(long instance);
    private native long native_getLegSlimDegree(long instance);
    private native long native_getHipSlimDegree(long instance);
    private native long native_getChestEnlargeDegree(long instance);

}
