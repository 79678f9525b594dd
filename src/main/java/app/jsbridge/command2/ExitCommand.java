/*
 * When run, calls setTitleBarMode(0) on the listener fixed in the constructor and posts nothing to
 * the page; onEvent is overridden to ignore every event.
 */
package app.jsbridge.command2;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;

import app.jsbridge2.JsExecuteListener;

public class ExitCommand extends BaseJsCommand {

    public final JsExecuteListener callback;

    public ExitCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri,
                       @NonNull JsExecuteListener callback) {
        super(activity, webView, uri);
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.setTitleBarMode(0);
    }


    @Override
    public void onEvent(@NonNull Object msg) {

    }
}
