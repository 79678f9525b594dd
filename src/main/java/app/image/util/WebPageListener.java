/*
 * Page-event listener for CommonWebView. It logs page start, success and error with the query
 * removed from the URL, and passes intent interception and script-support decisions to
 * WebViewListenerDefaults.
 */
package app.image.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.renvozo.webview.core.CommonWebView;

import app.webview.callback.WebViewListenerDefaults;
import app.webview.callback.WebViewListener;

import java.util.Locale;

public class WebPageListener implements WebViewListener {

    public boolean onInterceptIntent(Context context, Intent intent, String currentUrl) {
        // Passes this listener along with the arguments to the shared default implementation.
        return WebViewListenerDefaults.onInterceptIntent(this, context, intent, currentUrl);
    }


    @Override
    public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        throw null;
    }

    public boolean onInterruptInitJavaScript(CommonWebView view) {
        return false;
    }

    public boolean isScriptSupport(CommonWebView view, Uri uri) {
        return WebViewListenerDefaults.isScriptSupport(this, view, uri);
    }

    public boolean onInterruptExecuteScript(CommonWebView view, Uri uri) {
        throw null;
    }

    public boolean onExecuteUnKnownScheme(CommonWebView view, Uri uri) {
        throw null;
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        WebLog.debug(String.format("onPageStarted:%s", WebUrlUtils.stripQuery(url)));
        // The cast requires the WebView to be a CommonWebView; any other type throws
        // ClassCastException.
        WebLog.logWebCoreInfo((CommonWebView) webView);
    }

    public void onPageSuccess(WebView webView, String url) {
        WebLog.debug(String.format("onPageSuccess:%s", WebUrlUtils.stripQuery(url)));
    }

    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        // The error code is formatted with Locale.getDefault(), and the failing URL goes through
        // stripQuery first.
        WebLog.debug(String.format(Locale.getDefault(), "onPageError:%s, errorCode:%d, description:%s", WebUrlUtils.stripQuery(failingUrl), errorCode, description));
    }

}
