/*
 * Mirrors one effect control of a native object. load reads its type, layer and hidden flag, and
 * sync writes layer and hide back in a single native call, so type is read-only from here. The
 * handle is passed in on every call rather than stored.
 */
package com.renvozo.mtee.query;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

public class MTEEEffectControl implements Cloneable {

    public int type;
    public int layer = 0;
    public boolean hide = false;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void load(long nativeInstance) {
        type = native_getType(nativeInstance);
        layer = native_getLayer(nativeInstance);
        hide = native_isHide(nativeInstance);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void sync(long nativeInstance) {
        native_setValue(nativeInstance, layer, hide);
    }

    @NonNull
    @Override
    public MTEEEffectControl clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the shallow copy from Object.clone is already independent
        // of the original.
        return (MTEEEffectControl)super.clone();
    }

    private native int native_getType(long nativeInstance);

    private native int native_getLayer(long nativeInstance);

    private native boolean native_isHide(long nativeInstance);

    private native void native_setType(long nativeInstance, int value);

    private native void native_setLayer(long nativeInstance, int value);

    private native void native_setHide(long nativeInstance, boolean value);

    private native void native_setValue(long nativeInstance, int layer, boolean hide);
}
