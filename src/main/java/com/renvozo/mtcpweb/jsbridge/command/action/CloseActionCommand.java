/*
 * Bridge command that, when run, requests its parameters as a Model and leaves their handling to
 * CloseActionCallback, which reads eventName and reports through the public eventHandler.
 */
package com.renvozo.mtcpweb.jsbridge.command.action;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge2.JsExecuteListener;

public class CloseActionCommand extends BaseJsCommand {

    /**
     * Set once in the constructor and read directly by CloseActionCallback.
     */
    public JsExecuteListener eventHandler;

    public CloseActionCommand(@NonNull Activity hostActivity,
                              @NonNull CommonWebView webView,
                              @NonNull Uri jsAction,
                              @NonNull JsExecuteListener eventHandler) {
        super(hostActivity, webView, jsAction);
        this.eventHandler = eventHandler;
    }

    @Override
    public void run() {
        // A new callback for each run, typed to Model so the received value arrives with its
        // eventName field.
        requestParams(new CloseActionCallback(this, Model.class));
    }

    public static class Model implements UnProguard {
        public String eventName;
    }

}
