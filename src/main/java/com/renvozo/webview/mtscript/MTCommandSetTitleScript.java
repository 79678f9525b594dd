/*
 * Handles the page's set-title command: execute requests parameters through SetTitleCallback,
 * which passes Model.content to the WebView's chrome client as the received title and then
 * acknowledges the page.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;

public class MTCommandSetTitleScript extends BaseScript {
    public MTCommandSetTitleScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override
    public boolean execute() {
        requestParams(new SetTitleCallback(this, Model.class));
        return true;
    }

    public static class Model implements UnProguard {
        public String content;
    }
}
