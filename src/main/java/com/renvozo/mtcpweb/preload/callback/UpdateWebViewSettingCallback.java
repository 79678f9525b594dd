package com.renvozo.mtcpweb.preload.callback;

import android.webkit.WebView;

/**
 * Told when a preloaded page is ready (or failed), so its screen can show it.
 */
public interface UpdateWebViewSettingCallback {

    void onPageFinished(WebView view, String url);

    void onPageError();
}
