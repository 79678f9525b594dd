/*
 * Keeps a Java copy of a native RGBA colour parameter, with its default and flags. load fetches
 * both colours through a four-float buffer shared by every instance. sync writes the four
 * components of currentValue and keep back in one native call. setNativeInstance must supply the
 * handle first, and copies share that handle.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

public class MTEEParamColor
{
    /**
     * A plain holder for four floats. load expects an array of at least four entries and throws
     * ArrayIndexOutOfBoundsException on a shorter one.
     */
    public static class ColorRGBA
    {
        public float r = 0f; // red component of the color
        public float g = 0f; // green component of the color
        public float b = 0f; // blue component of the color
        public float a = 0f; // alpha component of the color

        public void copyFrom(@NonNull ColorRGBA rgba)
        {
            r = rgba.r;
            g = rgba.g;
            b = rgba.b;
            a = rgba.a;
        }

        public void load(float[] colors)
        {
            r = colors[0];
            g = colors[1];
            b = colors[2];
            a = colors[3];
        }

        public ColorRGBA()
        {
        }

        public ColorRGBA(@NonNull ColorRGBA rgba)
        {
            copyFrom(rgba);
        }
    }

    public boolean keep = false;
    public boolean hasValue = false;
    @NonNull
    public final ColorRGBA currentValue; // current color value
    @NonNull
    public final ColorRGBA defaultValue; // default color value
    /**
     * Static, so all instances share it; load locks on it so two threads cannot overwrite each
     * other's colours mid-read.
     */
    private static final float[] colorSyncCache = new float[4];
    private long nativeInstance;

    public void copyFrom(@NonNull MTEEParamColor params)
    {
        nativeInstance = params.nativeInstance;
        keep = params.keep;
        hasValue = params.hasValue;
        currentValue.copyFrom(params.currentValue);
        defaultValue.copyFrom(params.defaultValue);
    }

    public void load()
    {
        keep = native_isKeep(nativeInstance);
        hasValue = native_getHasValue(nativeInstance);
        synchronized (colorSyncCache)
        {
            // The current colour is copied out of the buffer before the default read reuses it.
            // Swapping these steps would leave both colours equal to the default.
            native_getCurrentValue(nativeInstance, colorSyncCache);
            currentValue.load(colorSyncCache);
            native_getDefaultValue(nativeInstance, colorSyncCache);
            defaultValue.load(colorSyncCache);
        }
    }

    public void setNativeInstance(long l)
    {
        nativeInstance = l;
    }

    public void sync()
    {
        native_setCurrentValue(nativeInstance, currentValue.r, currentValue.g, currentValue.b, currentValue.a, keep);
    }

    public MTEEParamColor()
    {
        currentValue = new ColorRGBA();
        defaultValue = new ColorRGBA();
    }

    public MTEEParamColor(@NonNull MTEEParamColor params)
    {
        // copyFrom cannot be called before the final colour objects exist, since it copies into
        // them, so the fields are set one by one.
        nativeInstance = params.nativeInstance;
        keep = params.keep;
        hasValue = params.hasValue;
        currentValue = new ColorRGBA(params.currentValue);
        defaultValue = new ColorRGBA(params.defaultValue);
    }

    private native boolean native_isKeep(long l);

    private native boolean native_getHasValue(long l);

    private native void native_getCurrentValue(long l, float[] colors);

    private native void native_getDefaultValue(long l, float[] colors);

    private native void native_setCurrentValue(long l, float r, float g, float b, float a, boolean k);
}
