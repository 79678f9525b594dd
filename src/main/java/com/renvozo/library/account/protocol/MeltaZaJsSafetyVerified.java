/*
 * Reports a finished safety verification from a web page and closes the page's activity. The type
 * comes either from the parsed model through SafetyVerifiedCallback or from the type query
 * parameter. Both routes call postSafetyVerified, which posts a StringKey with that type on the
 * default EventBus and then finishes the activity.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import app.account.login.StringKey;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

/**
 * JAVA for JS 安全验证成功
 *
 */
public class MeltaZaJsSafetyVerified extends UriHandler {
    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public void onFinish(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);

        if (webRequestHandler.hasHandlerCode()) {
            webRequestHandler.requestWith(new SafetyVerifiedCallback(this, webRequestHandler, Model.class, activity));
        } else {
            String type = getQueryParam(uri, "type");
            postSafetyVerified(activity, type);
        }
        return true;
    }

    public final void postSafetyVerified(Activity activity, String type) {
        // The event is posted before the activity finishes. A null activity only skips the finish.
        EventBus.getDefault().post(new StringKey(type));
        if (activity != null) {
            activity.finish();
        }
    }

    public static class Model implements UnProguard {
        /**
         * Read by SafetyVerifiedCallback, and also by SafetyVerifiySubmitedCallback, whose handler
         * parses its parameters into this model.
         */
        public String type;
    }
}
