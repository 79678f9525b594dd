/*
 * Mirrors a native filter parameter block as seven child objects: four alpha values, two options
 * and a focus position set. setNativeInstance must run before load or sync, because it fetches
 * each child's native handle from the parent handle l. load then pulls native values into the base
 * class and every child, and sync pushes them back in the same order. copyFrom and the copy
 * constructor duplicate all child state, native handles included, so a copy reads and writes the
 * same native objects as its source.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEFilterParams extends MTEEBaseParams
{
    @NonNull
    public final MTEEParamAlpha filterAlpha;
    @NonNull
    public final MTEEParamAlpha defocusAlpha;
    @NonNull
    public final MTEEParamAlpha ambianceAlpha;
    @NonNull
    public final MTEEParamAlpha saturationAlpha;
    @NonNull
    public final MTEEParamOption darkCornerOption;
    @NonNull
    public final MTEEParamOption blurAlongOption;
    @NonNull
    public final MTEEParamPosition focusPoints;

    public MTEEFilterParams()
    {
        filterAlpha = new MTEEParamAlpha();
        defocusAlpha = new MTEEParamAlpha();
        ambianceAlpha = new MTEEParamAlpha();
        saturationAlpha = new MTEEParamAlpha();
        darkCornerOption = new MTEEParamOption();
        blurAlongOption = new MTEEParamOption();
        focusPoints = new MTEEParamPosition();
    }

    public void copyFrom(@NonNull MTEEFilterParams params)
    {
        super.copyFrom(params);
        filterAlpha.copyFrom(params.filterAlpha);
        defocusAlpha.copyFrom(params.defocusAlpha);
        ambianceAlpha.copyFrom(params.ambianceAlpha);
        saturationAlpha.copyFrom(params.saturationAlpha);
        darkCornerOption.copyFrom(params.darkCornerOption);
        blurAlongOption.copyFrom(params.blurAlongOption);
        focusPoints.copyFrom(params.focusPoints);
    }

    @Override
    public void load()
    {
        super.load();
        filterAlpha.load();
        defocusAlpha.load();
        ambianceAlpha.load();
        saturationAlpha.load();
        darkCornerOption.load();
        blurAlongOption.load();
        focusPoints.load();
    }

    @Override
    public void setNativeInstance(long l)
    {
        // The handle is stored directly here rather than through the base class. Each child gets
        // the handle its own native getter returns for l, never l itself. Until this runs, load
        // and sync on the children use whatever handle they held before.
        nativeInstance = l;
        filterAlpha.setNativeInstance(native_getFilterAlpha(l));
        defocusAlpha.setNativeInstance(native_getDefocusAlpha(l));
        ambianceAlpha.setNativeInstance(native_getAmbianceAlpha(l));
        saturationAlpha.setNativeInstance(native_getSaturationAlpha(l));
        darkCornerOption.setNativeInstance(native_getDarkCornerOption(l));
        blurAlongOption.setNativeInstance(native_getBlurAlongOption(l));
        focusPoints.setNativeInstance(native_getFocusPoints(l));
    }

    @Override
    public void sync()
    {
        // Base-class values are written before any child's, and the children follow the same order
        // as load.
        super.sync();
        filterAlpha.sync();
        defocusAlpha.sync();
        ambianceAlpha.sync();
        saturationAlpha.sync();
        darkCornerOption.sync();
        blurAlongOption.sync();
        focusPoints.sync();
    }

    public MTEEFilterParams(@NonNull MTEEFilterParams params)
    {
        // Each child is rebuilt through its own copy constructor: the instances are new but still
        // point at the source's native handles.
        super(params);
        filterAlpha = new MTEEParamAlpha(params.filterAlpha);
        defocusAlpha = new MTEEParamAlpha(params.defocusAlpha);
        ambianceAlpha = new MTEEParamAlpha(params.ambianceAlpha);
        saturationAlpha = new MTEEParamAlpha(params.saturationAlpha);
        darkCornerOption = new MTEEParamOption(params.darkCornerOption);
        blurAlongOption = new MTEEParamOption(params.blurAlongOption);
        focusPoints = new MTEEParamPosition(params.focusPoints);
    }

    /**
     * Each getter maps the parent handle to one child's handle, and the result goes straight into
     * setNativeInstance without a zero check.
     */
    private native long native_getFilterAlpha(long l);

    private native long native_getDefocusAlpha(long l);

    private native long native_getAmbianceAlpha(long l);

    private native long native_getSaturationAlpha(long l);

    private native long native_getDarkCornerOption(long l);

    private native long native_getBlurAlongOption(long l);

    private native long native_getFocusPoints(long l);
}
