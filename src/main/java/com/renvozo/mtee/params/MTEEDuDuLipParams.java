/*
 * Mirrors a native parameter block of three degree children; setNativeInstance stores the parent
 * handle and fetches one child handle each over JNI, after which load reads base fields then the
 * children and sync forwards to the children in the same order.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEDuDuLipParams extends MTEEBaseParams {

    @NonNull
    public final MTEEParamDegree stereo;

    @NonNull
    public final MTEEParamDegree light;

    @NonNull
    public final MTEEParamDegree thick;

    public MTEEDuDuLipParams() {
        stereo = new MTEEParamDegree();
        light = new MTEEParamDegree();
        thick = new MTEEParamDegree();
    }

    /**
     * super(obj) copies the base fields, including nativeInstance, before three fresh children are
     * built from obj's.
     */
    public MTEEDuDuLipParams(@NonNull MTEEDuDuLipParams obj) {
        super(obj);
        stereo = new MTEEParamDegree(obj.stereo);
        light = new MTEEParamDegree(obj.light);
        thick = new MTEEParamDegree(obj.thick);
    }

    public void copyFrom(@NonNull MTEEDuDuLipParams obj) {
        super.copyFrom(obj);
        this.stereo.copyFrom(obj.stereo);
        this.light.copyFrom(obj.light);
        this.thick.copyFrom(obj.thick);
    }

    @Override
    public void setNativeInstance(long instance) {
        // The handle must be stored here because the base setNativeInstance is empty, and base
        // load reads nativeInstance.
        this.nativeInstance = instance;
        stereo.setNativeInstance(native_getStereo(instance));
        light.setNativeInstance(native_getLight(instance));
        thick.setNativeInstance(native_getThick(instance));
    }

    @Override
    public void load() {
        super.load();
        stereo.load();
        light.load();
        thick.load();
    }

    @Override
    public void sync() {
        super.sync();
        stereo.sync();
        light.sync();
        thick.sync();
    }

    // JNI Entries
    private native long native_getStereo(long instance);
    private native long native_getLight(long instance);
    private native long native_getThick(long instance);
}
