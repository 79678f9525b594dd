package app.common.webview.support.core;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

import app.webview.js.ScriptRegistry;

/**
 * The web core of this app: Android's system WebView. Registered by
 * CommonWebView.initWebCoreConfig(); the system core adds no commands of its own, so it takes no
 * page command and leaves each to the other scripts.
 */
public class SystemCoreProvider extends ScriptRegistry {

    @Override
    public boolean accepts(CommonWebView webView, Uri uri) {
        return false;
    }

    @Override
    public boolean handle(Activity activity, CommonWebView webView, Uri uri) {
        return false;
    }
}
