/*
 * Passes a tip from the page to the host. run requests a Model with a type and a value, and
 * ShowTipParamsReceiver hands the value to tipHandler through openPage. No reply is posted back.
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
 * Js 弹出显示TIP
 */
public class ShowTipCommand extends BaseJsCommand {

    /**
     * Handler supplied by the host. It receives the tip value.
     */
    public final JsExecuteListener tipHandler;

    public ShowTipCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri, @NonNull JsExecuteListener tipHandler) {
        super(activity, webView, uri);
        this.tipHandler = tipHandler;
    }

    @Override
    public void run() {
        requestParams(new ShowTipParamsReceiver(this, Model.class));
    }

    public static class Model implements UnProguard {
        public String type;
        public String value;

    }
}
