/*
 * Lets a web page open the native region chooser. handle gives WebRequestHandler a
 * SelectRegionCallback carrying the activity, the call's URI and the same handler. The callback
 * uses these to build the chooser intent, to decide whether ISO codes can be picked, and to attach
 * the handler code.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

/**
 * Java implements for js call : 选择国家和地区
 *
 */
public class MeltaZaJsFunSelectRegion extends UriHandler {
    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);
        // The handler is passed twice. It is the enclosing instance of the callback, and it is
        // also kept as a field so its handler code can be read later.
        webRequestHandler.requestWith(new SelectRegionCallback(this, webRequestHandler, Model.class, activity, uri, webRequestHandler));
        return true;
    }

    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public void onFinish(Uri uri) {
    }

    public static class Model implements UnProguard {
        /**
         * The ids travel as strings and are parsed to ints in SelectRegionCallback. A value that
         * is not a number leaves that level and the levels below it unset.
         */
        public String country;
        public String province;
        public String city;
    }

}
