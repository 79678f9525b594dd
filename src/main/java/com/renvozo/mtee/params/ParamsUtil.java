/*
 * Library-internal static entry points into MTEEBaseParams, letting other code in the library
 * load, sync and bind a params object and read its native handle.
 */
package com.renvozo.mtee.params;

import androidx.annotation.RestrictTo;

public class ParamsUtil {
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void load(MTEEBaseParams params) {
        params.load();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void setNativeInstance(MTEEBaseParams params, long instance) {
        // Skips setNativeInstance when the handle is unchanged, avoiding the repeated child
        // lookups and, for table params, the native listing that the overrides perform.
        if (params.nativeInstance != instance) {
            params.setNativeInstance(instance);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void sync(MTEEBaseParams params) {
        params.sync();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static long getNativeInstance(MTEEBaseParams params) {
        return params.nativeInstance;
    }
}
