/*
 * Couples one alpha child and one colour child with a native parameter block. setNativeInstance
 * must be called before load or sync so each child has the handle returned for it from l.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEELipstickParams extends MTEEBaseParams
{
    @NonNull
    public final MTEEParamAlpha alpha;
    @NonNull
    public final MTEEParamColor color;

    public MTEELipstickParams()
    {
        alpha = new MTEEParamAlpha();
        color = new MTEEParamColor();
    }

    public void copyFrom(@NonNull MTEELipstickParams params)
    {
        // Base state is copied first, then the children's values and native handles go into the
        // existing child objects.
        super.copyFrom(params);
        alpha.copyFrom(params.alpha);
        color.copyFrom(params.color);
    }

    @Override
    public void load()
    {
        super.load();
        alpha.load();
        color.load();
    }

    @Override
    public void setNativeInstance(long l)
    {
        nativeInstance = l;
        // Children get derived handles; l itself is kept only in nativeInstance.
        alpha.setNativeInstance(native_getAlpha(l));
        color.setNativeInstance(native_getColor(l));
    }

    @Override
    public void sync()
    {
        super.sync();
        alpha.sync();
        color.sync();
    }

    public MTEELipstickParams(@NonNull MTEELipstickParams params)
    {
        super(params);
        alpha = new MTEEParamAlpha(params.alpha);
        color = new MTEEParamColor(params.color);
    }

    private native long native_getAlpha(long l);

    private native long native_getColor(long l);
}
