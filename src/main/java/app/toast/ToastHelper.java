/*
 * Shows toasts from any thread through static state. showOnUiThread runs showNow directly on the
 * main thread or posts it there. showNow suppresses the same text repeated within a short window,
 * cancels the previous toast otherwise, and keeps the new one as currentToast. A weakly held
 * Context lets showResource turn string ids into text.
 */
package app.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import androidx.annotation.UiThread;

import com.renvozo.library.application.BaseApplication;

import java.lang.ref.WeakReference;

/**
 * Toast辅助类
 */
public class ToastHelper {

    /**
     * The last toast shown; showNow cancels it before replacing it, or returns early to suppress a
     * repeat.
     */
    public static CompatToast currentToast;

    /**
     * Updated, together with lastShowTime, only when a toast is actually shown.
     */
    public static String lastText = "";

    public static long lastShowTime;

    /**
     * 用于读取字符串资源的 Context 弱引用。
     */
    public static WeakReference<Context> contextRef;

    /**
     * Used as the duration for centered toasts and to choose the repeat window in showNow.
     */
    public static int defaultDuration;

    /**
     * Keeps the first context until it is collected; a later call never replaces a live one.
     */
    public static void saveContext(final Context context) {
        if (null == contextRef || null == contextRef.get()) {
            contextRef = new WeakReference<>(context);
        }
    }

    public static void showText(String text) {
        showTextWithDuration(text, 0);
    }

    /**
     * Values outside 0..1 fall back to 0, so a duration of 5 becomes 0.
     */
    public static void showTextWithDuration(String text, int duration) {
        if (duration < 0 || duration > 1) {
            duration = 0;
        }
        showOnUiThread(false, text, duration);
    }

    /**
     * Does nothing when no context was saved or the saved one has been collected.
     */
    public static void showResource(int textId) {
        if (null == contextRef) {
            return;
        }

        Context context = contextRef.get();
        if (null == context) {
            return;
        }
        showText(context.getString(textId));
    }

    /**
     * Skips finishing activities, and destroyed ones on API 17 and above. It saves the application
     * context so later showResource calls can resolve strings.
     */
    public static void showCentered(Context context, final String text) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
        }
        saveContext(context.getApplicationContext());
        showOnUiThread(true, text, defaultDuration);
    }

    public static void showOnUiThread(final boolean shouldCenter, final String text, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showNow(shouldCenter, text, duration);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showPosted(shouldCenter, text, duration);
                }
            });
        }
    }

    @UiThread
    public static void showNow(boolean center, String text, int duration) {
        if (text == null) {
            return;
        }
        if (currentToast != null) {
            long now = System.currentTimeMillis();
            // Same text within the window is dropped: 2000 ms when the current toast's duration
            // equals defaultDuration, else 3500 ms. With the 2000 ms window, a repeat at 1500 ms
            // returns and one at 2100 ms cancels and shows again. Different text always replaces
            // at once.
            long maxIntercept = defaultDuration == currentToast.getDuration() ? 2000L : 3500L;
            if (!text.equals(lastText) || (now - lastShowTime) >= maxIntercept) {
                currentToast.cancel();
            } else {
                return;
            }
        }
        lastShowTime = System.currentTimeMillis();
        lastText = text;
        if (center) {
            // Both branches build from the application context, not the context given to
            // showCentered.
            currentToast = CompatToast.makeText(BaseApplication.getApplication(), text, duration);
            currentToast.setGravity(Gravity.CENTER, 0, 0);
            currentToast.show();
        } else {
            currentToast = CompatToast.makeText(BaseApplication.getApplication(), text, duration);
            currentToast.show();
        }
    }

    public static void showPosted(boolean shouldCenter, String text, int duration) {
        showNow(shouldCenter, text, duration);
    }
}
