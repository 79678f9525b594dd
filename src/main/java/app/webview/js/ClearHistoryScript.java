/*
 * Clears the web view's back/forward history only while FeatureFlags.isSecondaryEnabled() is on.
 * It reports success either way and asks for no handling of repeated protocols.
 */
package app.webview.js;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.renvozo.webview.core.CommonWebView;

import app.coroutine.scope.FeatureFlags;

public class ClearHistoryScript extends BaseScript {

    public ClearHistoryScript(Activity activity, CommonWebView webView,
        Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        WebView webView = getWebView();
        if (null != webView && FeatureFlags.isSecondaryEnabled()) {
            webView.clearHistory();
        }
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}
