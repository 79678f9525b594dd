/*
 * Clears the web view's back-forward history when run; if getWebView returns null nothing happens,
 * and no reply is posted to the page.
 */
package app.jsbridge.command2;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;

/**
 * 清除所有历史记录
 */
public class ClearHistoryCommand extends BaseJsCommand {


    public ClearHistoryCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {
        CommonWebView webView = getWebView();
        if (webView != null) {
            webView.clearHistory();
        }
    }
}
