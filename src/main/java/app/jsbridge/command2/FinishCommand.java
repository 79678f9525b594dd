/*
 * When run, only asks the stored listener to reload the page; no message goes back to the page and
 * events are ignored.
 */
package app.jsbridge.command2;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;

import app.jsbridge2.JsExecuteListener;

public class FinishCommand extends BaseJsCommand {


    /**
     * Set in the constructor; run dereferences it without a null check, so it must stay non-null.
     */
    public JsExecuteListener listener;

    public FinishCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri,
                         @NonNull JsExecuteListener listener) {
        super(activity, webView, uri);
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.reloadPage();
    }

    @Override
    public void onEvent(@NonNull Object msg) {

    }
}
