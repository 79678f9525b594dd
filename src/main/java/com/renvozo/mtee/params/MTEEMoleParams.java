/*
 * Binds a single alpha child to a native parameter block. setNativeInstance resolves its handle
 * from l; load pulls the base values and then the child's, and sync pushes them in the same order.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEMoleParams extends MTEEBaseParams
{
    @NonNull
    public final MTEEParamAlpha alpha;

    public MTEEMoleParams()
    {
        alpha = new MTEEParamAlpha();
    }

    public void copyFrom(@NonNull MTEEMoleParams params)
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
        nativeInstance = l;
        alpha.setNativeInstance(native_getAlpha(l));
    }

    @Override
    public void sync()
    {
        super.sync();
        alpha.sync();
    }

    public MTEEMoleParams(@NonNull MTEEMoleParams params)
    {
        // The copied alpha keeps pointing at the source's native object.
        super(params);
        alpha = new MTEEParamAlpha(params.alpha);
    }

    private native long native_getAlpha(long l);
}
