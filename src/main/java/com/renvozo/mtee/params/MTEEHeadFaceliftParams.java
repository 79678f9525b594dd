/*
 * Holds two degree children, each tied to a native object found from this block's handle.
 * setNativeInstance fills in the child handles. load and sync then move values from native to Java
 * and back, base class first, then faceForehead, then fluffyHair. copyFrom copies everything,
 * handles included.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEHeadFaceliftParams extends MTEEBaseParams
{
    @NonNull
    public final MTEEParamDegree faceForehead;
    @NonNull
    public final MTEEParamDegree fluffyHair;

    public MTEEHeadFaceliftParams()
    {
        faceForehead = new MTEEParamDegree();
        fluffyHair = new MTEEParamDegree();
    }

    public void copyFrom(@NonNull MTEEHeadFaceliftParams params)
    {
        super.copyFrom(params);
        faceForehead.copyFrom(params.faceForehead);
        fluffyHair.copyFrom(params.fluffyHair);
    }

    @Override
    public void load()
    {
        super.load();
        faceForehead.load();
        fluffyHair.load();
    }

    @Override
    public void setNativeInstance(long l)
    {
        // The parent handle itself is never given to a child; each child gets the handle its own
        // native getter returns.
        nativeInstance = l;
        faceForehead.setNativeInstance(native_getFaceForehead(l));
        fluffyHair.setNativeInstance(native_getFluffyHair(l));
    }

    @Override
    public void sync()
    {
        super.sync();
        faceForehead.sync();
        fluffyHair.sync();
    }

    public MTEEHeadFaceliftParams(@NonNull MTEEHeadFaceliftParams params)
    {
        super(params);
        faceForehead = new MTEEParamDegree(params.faceForehead);
        fluffyHair = new MTEEParamDegree(params.fluffyHair);
    }

    private native long native_getFaceForehead(long l);

    private native long native_getFluffyHair(long l);
}
