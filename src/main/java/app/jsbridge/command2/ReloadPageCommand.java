/*
 * When run, only calls reloadPage on the listener passed to the constructor, with no null check;
 * no reply is posted to the page, and onEvent ignores every event.
 */
package app.jsbridge.command2;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;

import app.jsbridge2.JsExecuteListener;

/**
 * 重载页面
 */
public class ReloadPageCommand extends BaseJsCommand {

    public JsExecuteListener callback;

    public ReloadPageCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri,
                             @NonNull JsExecuteListener callback) {
        super(activity, webView, uri);
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.reloadPage();
    }


    @Override
    public void onEvent(@NonNull Object msg) {

    }
}
