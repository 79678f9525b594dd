/*
 * Exposes one degree child of a native parameter block. Its handle comes from native_getLongLeg
 * during setNativeInstance, and load and sync process the base class before it.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEELongLegParams extends MTEEBaseParams
{
    @NonNull
    public final MTEEParamDegree longLeg;

    public MTEELongLegParams()
    {
        longLeg = new MTEEParamDegree();
    }

    public void copyFrom(@NonNull MTEELongLegParams params)
    {
        // Both the values and the native handle of longLeg are copied, so afterwards both objects
        // drive the same native child.
        super.copyFrom(params);
        longLeg.copyFrom(params.longLeg);
    }

    @Override
    public void load()
    {
        super.load();
        longLeg.load();
    }

    @Override
    public void setNativeInstance(long l)
    {
        nativeInstance = l;
        longLeg.setNativeInstance(native_getLongLeg(l));
    }

    @Override
    public void sync()
    {
        super.sync();
        longLeg.sync();
    }

    public MTEELongLegParams(@NonNull MTEELongLegParams params)
    {
        super(params);
        longLeg = new MTEEParamDegree(params.longLeg);
    }

    private native long native_getLongLeg(long l);
}
