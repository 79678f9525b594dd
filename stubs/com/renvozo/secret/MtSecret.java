// Stand-in for the maker's native secret library (com.renvozo.secret, a native library that is
// not available): the library cannot be loaded; its encoder hands the value back unchanged (no
// encoding), so values that this build sets itself (the account client id and secret in the
// manifest) reach the replacement server as written.
package com.renvozo.secret;

import android.content.Context;

public class MtSecret {
    public static void loadMtSecretLibrary(Context context) {
        throw new UnsatisfiedLinkError("native secret library is not available");
    }

    public static String ToolMtEncode(String value, boolean signature) {
        return value;
    }
}
