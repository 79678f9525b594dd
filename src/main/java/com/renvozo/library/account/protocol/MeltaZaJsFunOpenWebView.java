/*
 * Opens a new in-app web page at a page's request. The url and flags come from OpenWebViewCallback
 * when a handler code is present, or from the URI's query parameters otherwise. openWebView then
 * chooses how MeltaZaWebViewActivity is started.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.activity.MeltaZaWebViewActivity;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import account.api.MeltaZa;
import app.account.ui.AccountUiConfig;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;

/**
 * 启动webview
 *
 */
public class MeltaZaJsFunOpenWebView extends UriHandler {

    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, final CommonWebView webView) {
        if (activity == null) {
            return false;
        }
        final Activity realActivity = activity;

        WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);
        boolean hasHandlerCode = webRequestHandler.hasHandlerCode();
        String handler = getQueryParam(uri, "handler");
        if (hasHandlerCode) {
            webRequestHandler.requestWith(new OpenWebViewCallback(this, webRequestHandler, MeltaZaJsFunLogin.Model.class, realActivity, webView));
        } else {
            String url = getQueryParam(uri, "url");
            // A missing or non-numeric flag becomes 0. For example, local=yes gives 0, so the
            // non-local path is taken.
            int local = parseIntOrZero(getQueryParam(uri, "local"));
            int titleBar = parseIntOrZero(getQueryParam(uri, "title_bar"));
            int backingDispatch = parseIntOrZero(getQueryParam(uri, "backing_dispatch"));

            openWebView(realActivity, webView, url, local, titleBar, backingDispatch);
        }
        return true;
    }

    // 解析失败时返回 0
    private static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final void openWebView(Activity realActivity, CommonWebView webView, String url, int local, int titleBar, int backingDispatch) {
        // Only local == 1 opens the URL under the current client id through
        // startByContextWithParams. Any other value, including 0, uses startWithUrl.
        if (local == 1) {
            MeltaZaWebViewActivity.startByContextWithParams(realActivity, MeltaZa.getClientId(), url, null);
        } else {
            if (titleBar == 1) {
                // This sets a shared static before the activity starts. This method only ever sets
                // it to true and never back to false.
                AccountUiConfig.fullScreenNoneTitleBar = true;
            }

            MeltaZaWebViewActivity.startWithUrl(realActivity, url, null, -1);

        }
    }

    @Override
    public void onFinish(Uri uri) {
    }

    public static class Model implements UnProguard {
    }
}
