/*
 * Abstract base that adds a handle field, zero until set.
 */
package app.nativelib.base;

import app.nativelib.NativeLibLoader;

public abstract class NativeLoaderBase extends NativeLibLoader {
    public long handle = 0;
}
