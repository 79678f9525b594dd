/*
 * Bridge command whose run only asks the JsExecuteListener given to the constructor to reload the
 * page; nothing is posted back to the page, and the listener field stays public and reassignable.
 */
package app.jsbridge.command.nav;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;

import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;

public class CloseWebViewCommand extends BaseJsCommand {

    public JsExecuteListener callback;

    public CloseWebViewCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri, @NonNull JsExecuteListener callback) {
        super(activity, webView, uri);
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.reloadPage();
    }
}
