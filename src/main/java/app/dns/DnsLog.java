/*
 * Debug and warning logging under one shared tag, with "[java]" put before each message; both
 * methods print nothing until the static enabled flag is set to true.
 */
package app.dns;

import android.util.Log;

public class DnsLog {
    public static boolean enabled = false;

    public static String TAG = "MTFastDNS";

    public static void debug(String log) {
        if (!enabled) return;
        Log.d(TAG, "[java]" + log);
    }

    public static void warn(String log) {
        if (!enabled) return;
        Log.w(TAG, "[java]" + log);
    }

}
