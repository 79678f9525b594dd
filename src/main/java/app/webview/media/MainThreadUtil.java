/*
 * Runs work on the Android main thread through a lazily created handler bound to the main looper.
 */
package app.webview.media;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtil {

    public static volatile Handler mainHandler = null;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (MainThreadUtil.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Runs inline and synchronously when already on the main thread, so it can jump ahead of
     * runnables posted earlier; otherwise it posts and returns at once.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

}
