/*
 * Decrypts files, asset entries or in-memory byte arrays into a String or byte array by delegating
 * to native functions, passing the islocal flag through unchanged. The static initializer loads
 * the native library through MteApplication when the class is initialized. Each public method
 * guards its inputs and returns null without calling native code when an input is missing.
 */
package com.renvozo.core.util;

import android.content.res.AssetManager;

import androidx.annotation.Keep;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;

@Keep
public class CryptUtil {
    static {
        // Runs once at class initialization, so the native library is loaded before any native
        // method below can be called.
        MteApplication.loadLibrary();
    }

    private static native String nativeDeCryptFile2String(String file, boolean islocal);

    private static native byte[] nativeDeCryptFile2Bytes(String file, boolean islocal);

    private static native String nativeDeCryptFile2StringFromAssets(String file, boolean islocal, AssetManager amtmgr);

    private static native byte[] nativeDeCryptFile2BytesFromAssets(String file, boolean islocal, AssetManager amtmgr);

    private static native String nativeDeCryptBytes2String(byte[] datas, boolean islocal);

    private static native byte[] nativeDeCryptBytes2Bytes(byte[] datas, boolean islocal);

    public static String deCryptFile2String(String file, boolean islocal) {
        String result = null;
        if (file != null) {
            // A null path returns null, and any non-null path is handed to native code as it is.
            result = nativeDeCryptFile2String(file, islocal);
        }
        return result;
    }

    public static byte[] deCryptFile2Bytes(String file, boolean islocal) {
        byte[] result = null;
        if (file != null) {
            result = nativeDeCryptFile2Bytes(file, islocal);
        }
        return result;
    }

    public static String deCryptFile2StringFromAssets(String file, boolean islocal, AssetManager amtmgr) {
        String result = null;
        // Both the path and the AssetManager are required. If either is null, both values are
        // passed to NDebug and the method returns null without reaching native code.
        if (file != null && amtmgr != null) {
            result = nativeDeCryptFile2StringFromAssets(file, islocal, amtmgr);
        } else {
            NDebug.b("devlog", "ERROR:" + "file = " + file + "; assetManager = " + amtmgr);
        }
        return result;
    }

    public static byte[] deCryptFile2BytesAssets(String file, boolean islocal, AssetManager amtmgr) {
        byte[] result = null;
        if (file != null && amtmgr != null) {
            result = nativeDeCryptFile2BytesFromAssets(file, islocal, amtmgr);
        } else {
            NDebug.b("devlog", "ERROR:" + "file = " + file + "; assetManager = " + amtmgr);
        }
        return result;
    }

    public static String deCryptBytes2String(byte[] datas, boolean islocal) {
        String result = null;
        // Null and zero-length arrays both return null immediately, so an empty input never
        // reaches native code.
        if (datas != null && datas.length > 0) {
            result = nativeDeCryptBytes2String(datas, islocal);
        }
        return result;
    }

    public static byte[] deCryptBytes2Bytes(byte[] datas, boolean islocal) {
        byte[] result = null;
        // Uses the same guard as deCryptBytes2String, so an array of length 0 returns null.
        if (datas != null && datas.length > 0) {
            result = nativeDeCryptBytes2Bytes(datas, islocal);
        }
        return result;
    }
}
