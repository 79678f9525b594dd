/*
 * Prints one line per call to logcat through Log.println, folding any throwable's stack trace into
 * the message text.
 */
package app.log;

import android.util.Log;

/** Writes log lines to logcat. */
public class DefaultLogPrinter {

    public void print(int priority, String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, msg);
    }
}
