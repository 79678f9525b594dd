/*
 * Writes text to logcat at error level under TAG, splitting anything longer than 3072 characters
 * into consecutive entries.
 */
package app.sched;

import android.util.Log;

public class TraceLog {

    public static String TAG = "APP_CIA_TRACE";

    public static void logChunked(String content) {
        if (content == null || content.length() == 0) {
            return;
        }
        if (content.length() <= 3072) {
            Log.e(TAG,  content);
        } else {
            // Example: 7000 characters are logged as 3072, then 3072, then 856 by the final call.
            while (content.length() > 3072) {
                String logContent = content.substring(0, 3072);
                content = content.substring(logContent.length());
                Log.e(TAG,  logContent);
            }
            Log.e(TAG,  content);
        }
    }

}
