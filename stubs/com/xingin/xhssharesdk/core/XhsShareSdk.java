/* Stand-in for the Xiaohongshu share SDK (not served by Maven Central): a device without
 * the Xiaohongshu app, so every share ends in onError with ERROR_NOT_INSTALLED. */
package com.xingin.xhssharesdk.core;

import android.content.Context;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

public final class XhsShareSdk {
    public static final int ERROR_NOT_INSTALLED = -20000001;

    private static XhsShareCallback callback;

    private XhsShareSdk() {
    }

    public static void setShareCallback(XhsShareCallback shareCallback) {
        callback = shareCallback;
    }

    /** Starts sharing [note]; the outcome reaches the callback set before or right after this call. */
    public static String shareNote(Context context, XhsNote note) {
        String sessionId = Long.toString(System.nanoTime());
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onError(sessionId, ERROR_NOT_INSTALLED, "Xiaohongshu is not installed", null);
            }
        });
        return sessionId;
    }
}
