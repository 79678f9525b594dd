/*
 * Lets a web page ask the host page to show a date picker. handle needs an activity. It saves the
 * handler query parameter in a static field and routes the parsed parameters through
 * SelectDateCallback, which passes the date to the page listener.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

/**
 * Java implements for js call : 选择日期
 *
 */
public class MeltaZaJsFunSelectDate extends UriHandler {

    public static String handlerKey = "handler";
    /**
     * This field is static, so it is shared by all instances, and each accepted call overwrites
     * it.
     */
    public static String handlerValue;

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        if (activity == null) {
            // With no activity, the call is refused with false and handlerValue keeps its previous
            // value.
            return false;
        }
        handlerValue = getQueryParam(uri, handlerKey);
        WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);
        webRequestHandler.requestWith(new SelectDateCallback(this,
                webRequestHandler, Model.class));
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
         * The text is passed as is to Listener.showDatePicker; no date format is checked here.
         */
        public String date;
    }
}
