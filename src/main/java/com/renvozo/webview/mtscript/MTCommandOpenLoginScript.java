/*
 * Forwards a web page's login request to the callback held by LoginEventDispatcher, passing the
 * parsed type to that listener's onProgress. Nothing happens when no holder or callback is
 * registered.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.coroutine.scope.CallbackHolder;
import app.coroutine.scope.LoginEventDispatcher;
import app.webview.callback.ProgressListener;
import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;

/**
 * 打开登录页面
 */
public class MTCommandOpenLoginScript extends BaseScript {

    public MTCommandOpenLoginScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        requestParams(new ParamCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model param) {
                WebViewUtils.logDebug("CommonWebView", "MTCommandOpenLoginScript onReceiveValue " + param);
                // The holder is looked up when the parameters arrive, not when execute runs.
                CallbackHolder holder = LoginEventDispatcher.getInstance().getCallbackHolder();
                ProgressListener listener = null;
                if (holder != null) {
                    listener = holder.getCallback();
                }
                if (listener != null) {
                    WebViewUtils.logDebug("CommonWebView", "MTCommandOpenLoginScript openLoginPage");
                    // A null parameter object falls back to type 1; a model whose JSON lacks type
                    // keeps the int default of 0.
                    int type = param == null ? 1 : param.type;
                    listener.onProgress(type);
                }
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    public static class Model implements UnProguard {
        public int type; //类型

        @Override
        public String toString() {
            return "Model{" + "type=" + type + '}';
        }
    }
}
