// Stand-in for the Xiaomi push SDK's logger holder (obfuscated name).
package g.u.c.a;

import android.content.Context;

import g.u.a.a.a.a;

public final class g_2 {
    static a logger;

    public static void c(Context context, a newLogger) {
        logger = newLogger;
    }
}
