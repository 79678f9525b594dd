/*
 * Pairs the base parameters with a single alpha child whose native handle is looked up from this
 * block's handle. load and sync always run the base step first, then the child.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEMakeupParams extends MTEEBaseParams
{
    @NonNull
    public final MTEEParamAlpha alpha;

    public MTEEMakeupParams()
    {
        alpha = new MTEEParamAlpha();
    }

    public void copyFrom(@NonNull MTEEMakeupParams params)
    {
        super.copyFrom(params);
        alpha.copyFrom(params.alpha);
    }

    @Override
    public void load()
    {
        super.load();
        alpha.load();
    }

    @Override
    public void setNativeInstance(long l)
    {
        // Call this before load or sync so that alpha has its handle.
        nativeInstance = l;
        alpha.setNativeInstance(native_getAlpha(l));
    }

    @Override
    public void sync()
    {
        super.sync();
        alpha.sync();
    }

    public MTEEMakeupParams(@NonNull MTEEMakeupParams params)
    {
        super(params);
        alpha = new MTEEParamAlpha(params.alpha);
    }

    private native long native_getAlpha(long l);
}
