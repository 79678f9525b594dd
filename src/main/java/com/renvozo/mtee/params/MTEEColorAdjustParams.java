/*
 * Mirrors a native parameter block of seven degree children. setNativeInstance stores the parent
 * handle and asks native code for one child handle per field; load reads the base fields and then
 * each child, and sync walks the children in the same order. Copying builds or refreshes the seven
 * children field by field.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEColorAdjustParams extends MTEEBaseParams {
    /**
     * Every child field is final and set in both constructors, so it is never null.
     */
    @NonNull
    public final MTEEParamDegree sharpen;

    @NonNull
    public final MTEEParamDegree highLight;

    @NonNull
    public final MTEEParamDegree shadows;

    @NonNull
    public final MTEEParamDegree comparison;

    @NonNull
    public final MTEEParamDegree saturation;

    @NonNull
    public final MTEEParamDegree temperature;

    @NonNull
    public final MTEEParamDegree tone;

    public MTEEColorAdjustParams() {
        sharpen = new MTEEParamDegree();
        highLight = new MTEEParamDegree();
        shadows = new MTEEParamDegree();
        comparison = new MTEEParamDegree();
        saturation = new MTEEParamDegree();
        temperature = new MTEEParamDegree();
        tone = new MTEEParamDegree();
    }

    /**
     * Each child is built from the same-named child of obj, so the copy owns separate child
     * objects while sharing the native handle copied by super(obj).
     */
    public MTEEColorAdjustParams(@NonNull MTEEColorAdjustParams obj) {
        super(obj);
        sharpen = new MTEEParamDegree(obj.sharpen);
        highLight = new MTEEParamDegree(obj.highLight);
        shadows = new MTEEParamDegree(obj.shadows);
        comparison = new MTEEParamDegree(obj.comparison);
        saturation = new MTEEParamDegree(obj.saturation);
        temperature = new MTEEParamDegree(obj.temperature);
        tone = new MTEEParamDegree(obj.tone);
    }

    /**
     * Takes MTEEColorAdjustParams, so it overloads the base copyFrom; only a call with this static
     * type copies the children.
     */
    public void copyFrom(@NonNull MTEEColorAdjustParams obj) {
        super.copyFrom(obj);
        this.sharpen.copyFrom(obj.sharpen);
        this.highLight.copyFrom(obj.highLight);
        this.shadows.copyFrom(obj.shadows);
        this.comparison.copyFrom(obj.comparison);
        this.saturation.copyFrom(obj.saturation);
        this.temperature.copyFrom(obj.temperature);
        this.tone.copyFrom(obj.tone);
    }

    @Override
    public void setNativeInstance(long instance) {
        // Each child handle comes from its own JNI getter called on the same parent handle stored
        // here.
        this.nativeInstance = instance;
        sharpen.setNativeInstance(native_getSharpen(instance));
        highLight.setNativeInstance(native_getHighLight(instance));
        shadows.setNativeInstance(native_getShadows(instance));
        comparison.setNativeInstance(native_getComparison(instance));
        saturation.setNativeInstance(native_getSaturation(instance));
        temperature.setNativeInstance(native_getTemperature(instance));
        tone.setNativeInstance(native_getTone(instance));
    }

    @Override
    public void load() {
        // super.load passes nativeInstance to native, so a fresh object needs setNativeInstance
        // first.
        super.load();
        sharpen.load();
        highLight.load();
        shadows.load();
        comparison.load();
        saturation.load();
        temperature.load();
        tone.load();
    }

    @Override
    public void sync() {
        // Base sync is empty, so this only forwards to the seven children.
        super.sync();
        sharpen.sync();
        highLight.sync();
        shadows.sync();
        comparison.sync();
        saturation.sync();
        temperature.sync();
        tone.sync();
    }
    // JNI Entries
    private native long native_getHighLight(long instance);
    private native long native_getComparison(long instance);
    private native long native_getShadows(long instance);
    private native long native_getSharpen(long instance);
    private native long native_getSaturation(long instance);
    private native long native_getTemperature(long instance);
    private native long native_getTone(long instance);
}
