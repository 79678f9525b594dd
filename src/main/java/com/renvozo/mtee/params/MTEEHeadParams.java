/*
 * Ties a single degree child, headScale, to a native parameter block. setNativeInstance looks up
 * the child's handle from l; after that, load reads native values and sync writes them back, base
 * class before child.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEHeadParams extends MTEEBaseParams
{
    @NonNull
    public final MTEEParamDegree headScale;

    public MTEEHeadParams()
    {
        headScale = new MTEEParamDegree();
    }

    public void copyFrom(@NonNull MTEEHeadParams params)
    {
        super.copyFrom(params);
        headScale.copyFrom(params.headScale);
    }

    @Override
    public void load()
    {
        super.load();
        headScale.load();
    }

    @Override
    public void setNativeInstance(long l)
    {
        nativeInstance = l;
        headScale.setNativeInstance(native_getHeadScale(l));
    }

    @Override
    public void sync()
    {
        super.sync();
        headScale.sync();
    }

    public MTEEHeadParams(@NonNull MTEEHeadParams params)
    {
        // The new headScale shares the source's native handle.
        super(params);
        headScale = new MTEEParamDegree(params.headScale);
    }

    private native long native_getHeadScale(long l);
}
