/*
 * Handles a page URI that hands a token to the native side. When the request carries a handler
 * code, it registers a LocalstorageSetCallback. That callback later calls finishWithToken with the
 * token from the page's reply. Without a handler code nothing is started, but the URI is still
 * reported as handled.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.library.account.activity.MeltaZaWebViewActivity;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;

/**
 * 对webview 处理，将token 交给需要的页面
 *
 */
public class MeltaZaJsFunLocalstorageset extends UriHandler {

    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, final CommonWebView webView) {
        // Without an activity the URI is reported as not handled and no callback is registered.
        if (activity == null) {
            return false;
        }
        final Activity realActivity = activity;
        final WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);
        boolean hasHandlerCode = webRequestHandler.hasHandlerCode();

        String handler = getQueryParam(uri, "handler");
        if (hasHandlerCode) {
            webRequestHandler.requestWith(new LocalstorageSetCallback(this, webRequestHandler, MeltaZaJsFunLogin.Model.class, realActivity, webView));
        }
        return true;
    }

    public final void finishWithToken(Activity realActivity, CommonWebView webView, final String token) {
        // The token becomes the activity result only when the activity is a
        // MeltaZaWebViewActivity. Any other activity is finished with no result set.
        if (realActivity instanceof MeltaZaWebViewActivity) {
            Intent intent = new Intent();
            // The caller that started this activity reads the token from the "ResultToken" extra.
            intent.putExtra("ResultToken", token);
            realActivity.setResult(Activity.RESULT_OK, intent);
        }
        realActivity.finish();
    }

    @Override
    public void onFinish(Uri uri) {
    }

    public static class Model implements UnProguard {
    }
}
