/*
 * Parameter group holding two degree values, a color and a position for the light. copyFrom, load
 * and sync run the base class step first, then the same step on each of the four sub-parameters in
 * declaration order. setNativeInstance stores the group handle and gives each sub-parameter the
 * handle its native getter returns for that group.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEExt3DLightParams extends MTEEBaseParams {

    @NonNull
    public final MTEEParamDegree brightness;
    @NonNull
    public final MTEEParamDegree soft;
    @NonNull
    public final MTEEParamColor lightColor;
    @NonNull
    public final MTEEParamPosition lightDirection;

    public MTEEExt3DLightParams() {
        super();
        brightness = new MTEEParamDegree();
        soft = new MTEEParamDegree();
        lightColor = new MTEEParamColor();
        lightDirection = new MTEEParamPosition();
    }

    public void copyFrom(@NonNull MTEEExt3DLightParams params) {
        super.copyFrom(params);
        brightness.copyFrom(params.brightness);
        soft.copyFrom(params.soft);
        lightColor.copyFrom(params.lightColor);
        lightDirection.copyFrom(params.lightDirection);
    }

    @Override
    public void load() {
        super.load();
        brightness.load();
        soft.load();
        lightColor.load();
        lightDirection.load();
    }

    @Override
    public void setNativeInstance(long instance) {
        // Sets the inherited handle directly rather than through super.setNativeInstance, then
        // resolves each sub-parameter from the same group handle.
        nativeInstance = instance;
        brightness.setNativeInstance(native_getBrightness(instance));
        soft.setNativeInstance(native_getSoft(instance));
        lightColor.setNativeInstance(native_getLightColor(instance));
        lightDirection.setNativeInstance(native_getLightDirection(instance));
    }

    @Override
    public void sync() {
        super.sync();
        brightness.sync();
        soft.sync();
        lightColor.sync();
        lightDirection.sync();
    }

    /**
     * Copy constructor reached from the effect params clone path; each sub-parameter is built from
     * the source's matching one, so the copy holds its own four objects.
     */
    public MTEEExt3DLightParams(@NonNull MTEEExt3DLightParams params) {
        super(params);
        brightness = new MTEEParamDegree(params.brightness);
        soft = new MTEEParamDegree(params.soft);
        lightColor = new MTEEParamColor(params.lightColor);
        lightDirection = new MTEEParamPosition(params.lightDirection);
    }

    private native long native_getBrightness(long cptr);

    private native long native_getSoft(long cptr);

    private native long native_getLightColor(long cptr);

    private native long native_getLightDirection(long cptr);

}
