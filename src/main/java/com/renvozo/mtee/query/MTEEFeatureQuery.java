/*
 * Mirrors a set of feature flags and values of a native object. load reads all seven fields with
 * one native getter each, and sync writes all seven back with one setter each, in the same order.
 * The handle is passed on every call, so one instance can read from one native object and write to
 * another.
 */
package com.renvozo.mtee.query;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

public class MTEEFeatureQuery implements Cloneable {
    public long bMemoryUsage = 0;
    public boolean bIsMultiFaceEffect = false;
    public boolean bIsSpecialMakeup = false;
    public boolean bIsSpecialFacelift = false;
    public boolean bIsActiveHeadScaleAdaptive = false;
    public boolean bIsActiveMakeupRemove = false;
    public int replaceSpecialFaceliftType = 0;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void load(long nativeInstance) {
        // Every field is overwritten, so any values set before load are lost.
        bMemoryUsage = native_getBMemoryUsage(nativeInstance);
        bIsMultiFaceEffect = native_isBIsMultiFaceEffect(nativeInstance);
        bIsSpecialMakeup = native_isBIsSpecialMakeup(nativeInstance);
        bIsSpecialFacelift = native_isBIsSpecialFacelift(nativeInstance);
        bIsActiveHeadScaleAdaptive = native_isBIsActiveHeadScaleAdaptive(nativeInstance);
        bIsActiveMakeupRemove = native_isBIsActiveMakeupRemove(nativeInstance);
        replaceSpecialFaceliftType = native_getReplaceSpecialFaceliftType(nativeInstance);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void sync(long nativeInstance) {
        // Every field is written, including ones a caller never changed. A sync without a prior
        // load therefore pushes the Java defaults: zero, false and a type of 0.
        native_setBMemoryUsage(nativeInstance, bMemoryUsage);
        native_setBIsMultiFaceEffect(nativeInstance, bIsMultiFaceEffect);
        native_setBIsSpecialMakeup(nativeInstance, bIsSpecialMakeup);
        native_setBIsSpecialFacelift(nativeInstance, bIsSpecialFacelift);
        native_setBIsActiveHeadScaleAdaptive(nativeInstance, bIsActiveHeadScaleAdaptive);
        native_setBIsActiveMakeupRemove(nativeInstance, bIsActiveMakeupRemove);
        native_setReplaceSpecialFaceliftType(nativeInstance, replaceSpecialFaceliftType);
    }

    @NonNull
    @Override
    public MTEEFeatureQuery clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the shallow copy is already a full, independent copy.
        return (MTEEFeatureQuery)super.clone();
    }

    private native long native_getBMemoryUsage(long nativeInstance);

    private native boolean native_isBIsMultiFaceEffect(long nativeInstance);

    private native boolean native_isBIsSpecialMakeup(long nativeInstance);

    private native boolean native_isBIsSpecialFacelift(long nativeInstance);

    private native boolean native_isBIsActiveHeadScaleAdaptive(long nativeInstance);

    private native boolean native_isBIsActiveMakeupRemove(long nativeInstance);

    private native int native_getReplaceSpecialFaceliftType(long nativeInstance);

    private native void native_setBMemoryUsage(long nativeInstance, long value);

    private native void native_setBIsMultiFaceEffect(long nativeInstance, boolean value);

    private native void native_setBIsSpecialMakeup(long nativeInstance, boolean value);

    private native void native_setBIsSpecialFacelift(long nativeInstance, boolean value);

    private native void native_setBIsActiveHeadScaleAdaptive(long nativeInstance, boolean value);

    private native void native_setBIsActiveMakeupRemove(long nativeInstance, boolean value);

    private native void native_setReplaceSpecialFaceliftType(long nativeInstance, int value);
}
