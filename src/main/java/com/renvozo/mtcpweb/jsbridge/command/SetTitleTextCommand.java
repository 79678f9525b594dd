/*
 * Lets the page set the WebView's top title. run requests a Model with content, and
 * SetTitleTextParamsReceiver passes that content to titleTextHandler through onPopupResult. Unlike
 * the loading-text command, no reply is posted back to the page.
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
 * 用于修改 webView 顶部标题的Command
 */
public class SetTitleTextCommand extends BaseJsCommand {

    /**
     * Handler supplied by the host. It receives the title string.
     */
    public JsExecuteListener titleTextHandler;

    public SetTitleTextCommand(@NonNull Activity activity,
                               @NonNull CommonWebView webView,
                               @NonNull Uri uri,
                               @NonNull JsExecuteListener titleTextHandler) {
        super(activity, webView, uri);
        this.titleTextHandler = titleTextHandler;
    }

    @Override
    public void run() {
        requestParams(new SetTitleTextParamsReceiver(this, Model.class));
    }

    /**
     * Events are ignored; only the parameters drive this command.
     */
    @Override
    public void onEvent(@NonNull Object event) {

    }

    public static class Model implements UnProguard {
        public String content;

    }
}
