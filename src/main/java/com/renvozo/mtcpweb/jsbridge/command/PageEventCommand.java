/*
 * Dispatches page-level commands sent by the page. run() requests the cmd parameter with a
 * PageEventCallback, which acts on the webView and callback exposed here.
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
 * 页面的一系类操作指令封装
 */
public class PageEventCommand extends BaseJsCommand {

    /**
     * Public so PageEventCallback can toggle long-press image saving on it.
     */
    public final CommonWebView webView;
    public final JsExecuteListener callback;

    public PageEventCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri, @NonNull JsExecuteListener callback) {
        super(activity, webView, uri);
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public void onEvent(@NonNull Object event) {

    }

    @Override
    public void run() {
        requestParams(new PageEventCallback(this, Model.class));
    }

    public static class Model implements UnProguard {
        /**
         * cmd : histroyback
         */

        private static final String CMD_DISENABLE_SAVE_IMAGE = "disabledsaveimg";
        public static final String CMD_ENABLE_SAVE_IMAGE = "enabledsaveimg";
        /**
         * The page must send exactly this spelling for the page to close.
         */
        public static final String CMD_HISTORY_BACK = "histroyback";
        public String cmd;

    }
}
