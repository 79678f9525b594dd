/*
 * Lets the page change the loading text. run requests a Model that holds the text, and
 * SetLoadingTextParamsReceiver hands non-empty text to loadingTextHandler and then answers the
 * page. Apart from that handler, the command keeps no state.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;

/**
 * 用于修改 loading 文本的Command
 */
public class SetLoadingTextCommand extends BaseJsCommand {

    /**
     * Handler supplied by the host. It receives the new text through onCommandResult.
     */
    public JsExecuteListener loadingTextHandler;

    public SetLoadingTextCommand(@NonNull Activity activity,
                                 @NonNull CommonWebView webView,
                                 @NonNull Uri uri,
                                 @NonNull JsExecuteListener loadingTextHandler) {
        super(activity, webView, uri);
        this.loadingTextHandler = loadingTextHandler;
    }

    @Override
    public void run() {
        requestParams(new SetLoadingTextParamsReceiver(this, Model.class));
    }

    /**
     * Events are ignored; this command reacts only to its own parameters.
     */
    @Override
    public void onEvent(@NonNull Object event) {

    }

    public static class Model implements UnProguard {
        public String text;
    }
}
