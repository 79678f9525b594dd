package app.webview.util.log;

import android.util.Log;

/**
 * Log of the web container.
 */
public final class WebViewLog {

    private WebViewLog() {
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
