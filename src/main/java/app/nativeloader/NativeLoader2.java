/*
 * Loads a native library whose name is stored as mirrored letter codes and decoded by CharCodes at
 * load time.
 */
package app.nativeloader;

import android.content.Context;

import com.renvozo.secret.SigEntity;

import app.nativelib.NativeLibLoader;

public class NativeLoader2 {

    public static final int[] LIB_NAME_CODES = {
            109,122,103,114,101,118,117,117
    };

    public static void loadLibrary() {

        // Without a Context from SigEntity, the system loader is used; with one, NativeLibLoader
        // gets the same decoded name.
        Context context = SigEntity.getContext();
        if (context == null) {
            System.loadLibrary(CharCodes.decode(LIB_NAME_CODES));
        } else {
            NativeLibLoader.loadLibrary(context, CharCodes.decode(LIB_NAME_CODES));
        }

    }

}
