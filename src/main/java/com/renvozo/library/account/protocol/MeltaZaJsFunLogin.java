/*
 * Handles a login URI from a page. The switch value comes from the page's reply through
 * LoginCallback when a handler code is present, or from the URI's "switch" query parameter
 * otherwise. Both paths end in finishLogin, which starts the native login flow with default
 * LoginParams and then finishes the current activity.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import account.api.LoginParams;
import app.login.helper.MeltaZaLoginRouter;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;

/**
 * 对webview 处理，登录
 *
 */
public class MeltaZaJsFunLogin extends UriHandler {

    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, final CommonWebView webView) {
        if (activity == null) {
            return false;
        }
        final Activity realActivity = activity;
        final WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);
        boolean hasHandlerCode = webRequestHandler.hasHandlerCode();

        String handler = getQueryParam(uri, "handler");
        if (hasHandlerCode) {
            webRequestHandler.requestWith(new LoginCallback(this, webRequestHandler, Model.class, realActivity, webView));
        } else {
            // A missing or non-numeric "switch" becomes 0. For example, "abc" gives 0 and "1"
            // gives 1.
            finishLogin(realActivity, webView, parseIntOrZero(getQueryParam(uri, "switch")));
        }
        return true;
    }

    // 解析失败时返回 0
    private static int parseIntOrZero(String value) {
        // Integer.parseInt(null) also throws NumberFormatException, so a missing parameter gives 0
        // as well.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final void finishLogin(Activity realActivity, CommonWebView webView, int loginSwitch) {
        MeltaZaLoginRouter.startLogin(realActivity, new LoginParams());
        realActivity.finish();
    }

    @Override
    public void onFinish(Uri uri) {
    }

    public static class Model implements UnProguard {
    }
}
