/*
 * Logging front for the tag "MPWeb". The class-based helpers prefix messages with "[SimpleName] ".
 * debugWithTag writes straight to android.util.Log, and the rest go through Debug. logWebCoreInfo
 * is gated by isDebugEnabled, which returns false, so it prints nothing.
 */
package app.image.util;

import android.util.Log;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;

public class WebLog {


    /**
     * For example, WebUrlUtils.class gives "[WebUrlUtils] ", including the trailing space.
     */
    public static String getTag(Class tClass) {
        String tag = tClass.getSimpleName();
        return "[" + tag + "] ";
    }

    public static void debugForClass(Class tClass, String message) {
        Debug.d("MPWeb", getTag(tClass) + message);
    }

    public static void debug(String message) {
        Debug.d("MPWeb", message);
    }

    public static void debugWithTag(String tag, String message) {
        Log.d("MPWeb", "[" + tag + "] " + message);
    }

    public static void logInfo(String message) {
        Debug.debug(message);
    }

    public static boolean isDebugEnabled() {
        return false;
    }

    public static void logWebCoreInfo(CommonWebView webView) {
        if (isDebugEnabled() && webView != null) {
            Debug.info("MPWeb", "isSystemCore:" + "SYSTEM".equals(webView.getWebCoreDes()) + "; des:" + webView.getWebCoreDes());
        }
    }

    public static void warnForClass(Class tClass, String message) {
        Debug.error("MPWeb", getTag(tClass) + message);
    }


}
