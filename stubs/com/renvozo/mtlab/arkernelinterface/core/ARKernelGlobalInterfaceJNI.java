// Stand-in for the AR kernel's native global interface (the effects engine's native library is
// not available here). Only the member the app calls: the one-time global init with the app context.
package com.renvozo.mtlab.arkernelinterface.core;

import android.content.Context;

public class ARKernelGlobalInterfaceJNI {

    private static Context appContext;

    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }
}
