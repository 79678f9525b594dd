/*
 * Callback contract for a CommonWebView host: notices for page start, page finish and load errors,
 * a boolean decision on overriding a URI, and forwarding of activity results.
 */
package app.jsbridge2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.renvozo.webview.core.CommonWebView;

public interface WebViewListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onPageFinished(WebView view, String url);
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    boolean shouldOverrideUrl(CommonWebView commonWebView, Uri url);
    void onActivityResult(CommonWebView commonWebView,int requestCode, int resultCode, Intent data);
}
