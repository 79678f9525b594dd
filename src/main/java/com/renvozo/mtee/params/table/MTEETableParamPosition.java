/*
 * Mirrors a three-component position parameter. load reads the current and default points from the
 * native object into two Point3F holders, and sync writes back only the current point, with keep.
 * Both reads share one static three-float buffer across all instances. load locks it for both
 * native fills and copies each result out before the next fill replaces it.
 */
package com.renvozo.mtee.params.table;

import androidx.annotation.NonNull;

public class MTEETableParamPosition extends MTEETableParamBase {

    public static class Point3F {
        public float x = 0;
        public float y = 0;
        public float z = 0;

        public Point3F() {
        }

        public void copyFrom(@NonNull Point3F origin) {
            x = origin.x;
            y = origin.y;
            z = origin.z;
        }

        /**
         * Expects at least three elements, in x, y, z order; a shorter array throws
         * ArrayIndexOutOfBoundsException.
         */
        public void load(@NonNull float[] contents) {
            x = contents[0];
            y = contents[1];
            z = contents[2];
        }

        public Point3F(@NonNull Point3F origin) {
            copyFrom(origin);
        }
    }

    private final static float[] pointSyncCache = new float[3];

    @NonNull
    public final Point3F currentValue;
    @NonNull
    public final Point3F defaultValue;

    public MTEETableParamPosition() {
        type = 5;
        currentValue = new Point3F();
        defaultValue = new Point3F();
    }

    @Override
    public void load() {
        super.load();
        synchronized (pointSyncCache) {
            native_getCurrentValue(nativeInstance, pointSyncCache);
            currentValue.load(pointSyncCache);
            native_getDefaultValue(nativeInstance, pointSyncCache);
            defaultValue.load(pointSyncCache);
        }
    }

    @Override
    public void sync() {
        super.sync();
        native_setCurrentValue(nativeInstance, currentValue.x, currentValue.y, currentValue.z, keep);
    }

    public MTEETableParamPosition(@NonNull MTEETableParamPosition origin) {
        super(origin);
        // New Point3F objects keep a clone's points separate from the origin's, even though both
        // fields are final.
        currentValue = new Point3F(origin.currentValue);
        defaultValue = new Point3F(origin.defaultValue);
    }

    private native void native_getCurrentValue(long nativeInstance, float[] out);

    private native void native_setCurrentValue(long nativeInstance, float x, float y, float z, boolean keep);

    private native void native_getDefaultValue(long nativeInstance, float[] out);
}
