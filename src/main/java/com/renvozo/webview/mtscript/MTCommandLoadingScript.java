/*
 * Handles the page's show/hide loading command. execute registers a LoadingRequestCallback through
 * requestParams1 rather than requestParams, and that callback passes the show flag to the command
 * listener and posts the default reply.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;

public class MTCommandLoadingScript extends BaseScript {
    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    public MTCommandLoadingScript(Activity activity, CommonWebView webView, Uri scriptUri) {
        super(activity, webView, scriptUri);
    }

    @Override
    public boolean execute() {
        requestParams1(new LoadingRequestCallback(this, Model.class));
        return true;
    }

    public static class Model implements UnProguard {
        public boolean show;
    }
}
