// Stand-in for the native effect core's debug log (the core's native library is not available
// here). Only the members the app calls: the core's tag and the debug and error lines.
package com.renvozo.core.types;

import android.util.Log;

public class NDebug {

    public static String a = "effectcore";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
