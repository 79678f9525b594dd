/*
 * Lets a web page set the title shown by the host page. When the call has a handler code, the
 * parameters are parsed into Model and WebViewTitleCallback passes the text to showTitle.
 * Otherwise handle reads the text query parameter and calls showTitle directly. showTitle forwards
 * any non-empty text to the page listener.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

public class MeltaZaJsFunWebViewTitle extends UriHandler {

    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public void onFinish(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);

        // Both branches end in showTitle. Only the source of the text differs: the parsed JSON
        // model in one, the raw URI query in the other.
        if (webRequestHandler.hasHandlerCode()) {
            webRequestHandler.requestWith(new WebViewTitleCallback(this, webRequestHandler, Model.class));
        } else {
            String text = getQueryParam(uri, "text");
            showTitle(text);
        }
        return true;
    }

    public final void showTitle(String text) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("MeltaZaJsFunWebViewTitle " + text);
        }
        // Null or empty text is ignored, so the page keeps whatever title it had.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Without a page listener, the title is dropped with no error.
        UriHandler.Listener listener = getPageListener();
        if (listener != null) {
            listener.setPageTitle(text);
        }
    }

    public static class Model implements UnProguard {
        public String text;
    }
}
