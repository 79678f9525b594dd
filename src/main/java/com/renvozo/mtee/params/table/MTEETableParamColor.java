/*
 * Mirrors an RGBA color parameter. load reads the current and default colors from the native
 * object into two ColorRGBA holders, and sync writes back only the current color, with keep. Both
 * reads go through one static four-float buffer shared by every instance. load therefore holds its
 * lock across both native fills and copies each result out before the next fill overwrites it.
 */
package com.renvozo.mtee.params.table;

import androidx.annotation.NonNull;

public class MTEETableParamColor extends MTEETableParamBase {

    public static class ColorRGBA {
        public float r = 0;
        public float g = 0;
        public float b = 0;
        public float a = 0;

        public ColorRGBA() {

        }

        public void copyFrom(@NonNull ColorRGBA origin) {
            r = origin.r;
            g = origin.g;
            b = origin.b;
            a = origin.a;
        }

        /**
         * Expects at least four elements, in r, g, b, a order; a shorter array throws
         * ArrayIndexOutOfBoundsException.
         */
        public void load(@NonNull float[] contents) {
            r = contents[0];
            g = contents[1];
            b = contents[2];
            a = contents[3];
        }

        public ColorRGBA(@NonNull ColorRGBA origin) {
            copyFrom(origin);
        }
    }

    private final static float[] colorSyncCache = new float[4];

    @NonNull
    public final ColorRGBA currentValue;
    @NonNull
    public final ColorRGBA defaultValue;

    public MTEETableParamColor() {
        type = 2;
        currentValue = new ColorRGBA();
        defaultValue = new ColorRGBA();
    }

    @Override
    public void load() {
        super.load();
        synchronized (colorSyncCache) {
            native_getCurrentValue(nativeInstance, colorSyncCache);
            currentValue.load(colorSyncCache);
            native_getDefaultValue(nativeInstance, colorSyncCache);
            defaultValue.load(colorSyncCache);
        }
    }

    @Override
    public void sync() {
        super.sync();
        native_setCurrentValue(nativeInstance, currentValue.r, currentValue.g, currentValue.b, currentValue.a, keep);
    }

    public MTEETableParamColor(@NonNull MTEETableParamColor origin) {
        super(origin);
        // New holders keep a clone's colors independent of the origin's, even though both fields
        // are final.
        currentValue = new ColorRGBA(origin.currentValue);
        defaultValue = new ColorRGBA(origin.defaultValue);
    }

    private native void native_getCurrentValue(long nativeInstance, float[] out);

    private native void native_setCurrentValue(long nativeInstance, float r, float g, float b, float a, boolean keep);

    private native void native_getDefaultValue(long nativeInstance, float[] out);

}
