/*
 * Runs a task on the main thread: synchronously when the caller is already there, otherwise by
 * posting it to the shared main-looper Handler to run later.
 */
package app.pay.errors;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(final Runnable runnable) {
        if (Looper.myLooper() == mainHandler.getLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
