/* Stand-in for the Xiaohongshu share SDK (not served by Maven Central): the outcome of a note share. */
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String sessionId);

    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);
}
