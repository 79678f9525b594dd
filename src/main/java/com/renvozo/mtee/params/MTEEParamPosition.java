/*
 * Mirrors one native 3D position parameter as two Point3F holders, one for the current value and
 * one for the default. load reads keep and hasValue, then has native code fill a shared
 * three-float buffer for each value and copies it into the matching holder. sync sends the current
 * x, y and z as separate floats together with keep. The handle is copied along with the values by
 * copyFrom and the copy constructor.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEParamPosition {
    private long nativeInstance;
    public boolean keep = false;
    public boolean hasValue = false;
    public static class Point3F {
        public float x = 0f;
        public float y = 0f;
        public float z = 0f;

        public Point3F() {
        }

        public Point3F(@NonNull Point3F point3F) {
            copyFrom(point3F);
        }

        public void copyFrom(@NonNull Point3F point3F) {
            x = point3F.x;
            y = point3F.y;
            z = point3F.z;
        }

        /**
         * Reads only the first three entries. A shorter array throws
         * ArrayIndexOutOfBoundsException.
         */
        public void load(float[] xyz) {
            x = xyz[0];
            y = xyz[1];
            z = xyz[2];
        }
    }
    @NonNull
    public final Point3F currentValue;
    @NonNull
    public final Point3F defaultValue;

    /**
     * One static buffer is shared by every instance, so load locks on it. Without the lock, two
     * threads loading different params could overwrite each other's floats between the native fill
     * and the copy.
     */
    private static final float[] pointSyncCache = new float[3];
    public MTEEParamPosition() {
        currentValue = new Point3F();
        defaultValue = new Point3F();
    }

    public MTEEParamPosition(@NonNull MTEEParamPosition paramPosition) {
        nativeInstance = paramPosition.nativeInstance;
        keep = paramPosition.keep;
        hasValue = paramPosition.hasValue;
        currentValue = new Point3F(paramPosition.currentValue);
        defaultValue = new Point3F(paramPosition.defaultValue);
    }

    public void copyFrom(@NonNull MTEEParamPosition paramPosition) {
        nativeInstance = paramPosition.nativeInstance;
        keep = paramPosition.keep;
        hasValue = paramPosition.hasValue;
        currentValue.copyFrom(paramPosition.currentValue);
        defaultValue.copyFrom(paramPosition.defaultValue);
    }

    public void load () {
        keep = native_isKeep(nativeInstance);
        hasValue = native_getHasValue(nativeInstance);
        // The lock covers the fill and the copy for both values. The second fill reuses the buffer
        // and overwrites the current value that was copied just before.
        synchronized(pointSyncCache) {
            native_getCurrentValue(nativeInstance, pointSyncCache);
            currentValue.load(pointSyncCache);
            native_getDefaultValue(nativeInstance, pointSyncCache);
            defaultValue.load(pointSyncCache);
        }
    }

    public void setNativeInstance(long instance) {
        nativeInstance = instance;
    }

    public void sync() {
        native_setCurrentValue(nativeInstance, currentValue.x, currentValue.y, currentValue.z, keep);
    }

    private native boolean native_isKeep(long self);

    private native boolean native_getHasValue(long self);

    private native void native_getCurrentValue(long self, float[] array);

    private native void native_getDefaultValue(long self, float[] array);

    private native void native_setCurrentValue(long self, float x, float y, float z, boolean keep);
}
