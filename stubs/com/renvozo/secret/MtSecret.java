// Stand-in for the maker's native secret library (com.renvozo.secret, a native library that is
// not available): the library cannot be loaded, and its encoder is not there.
package com.renvozo.secret;

import android.content.Context;

public class MtSecret {
    public static void loadMtSecretLibrary(Context context) {
        throw new UnsatisfiedLinkError("native secret library is not available");
    }

    public static String ToolMtEncode(String value, boolean signature) {
        throw new UnsatisfiedLinkError("native secret library is not available");
    }
}
