/*
 * Runs a task on the main thread: directly when the caller is already on it, otherwise posted to a
 * main-looper handler.
 */
package app.image.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class MainThreadUtils {

    /**
     * Read once when the class loads, so later changes to SdkLog.enabled do not turn logging here
     * on or off.
     */
    public static final boolean DEBUG = SdkLog.enabled;
    private static final String TAG = "Mtb_UIUtils";

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 当前线程为UI线程时，执行runnable.run()，否则向主线程post此任务
     */
    public static void runOnMainThread(@NonNull Runnable runnable) {
        if (DEBUG) SdkLog.debug(TAG, "runOnMainUI runnable = " + runnable);
        // A thread without a looper gets null here, so its task is posted too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
