/*
 * Loads the mtcrypt native library, first through System.loadLibrary and, if that throws anything,
 * through ReLinker using MTCryptConfig.mContext. Failures are only logged, so callers cannot tell
 * from this method whether loading succeeded.
 */
package com.renvozo.secret;

import android.content.Context;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

public class NativeBaseClass {

    public static void loadSecretLibrary() {
        try {
            System.loadLibrary("mtcrypt");
        } catch (Throwable ep) {
            Log.e("loadSecretLibrary", " System load mtcrypt error");
            ep.printStackTrace();
            // The fallback needs MTCryptConfig.mContext to be set before this call; without it
            // only an error is logged. Only UnsatisfiedLinkError from ReLinker is caught.
            Context mContext = MTCryptConfig.mContext;
            if (mContext != null) {
                try {
                    ReLinker.loadLibrary(mContext, "mtcrypt");
                } catch (UnsatisfiedLinkError ee) {
                    Log.e("loadSecretLibrary", "ReLinker load mtcrypt error");
                    ee.printStackTrace();
                }
            } else {
                Log.e("MtSecret", "loadSecretLibrary, mContext == null");
            }
        }
    }
}
