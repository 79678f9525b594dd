/*
 * Reports a submitted safety verification from a web page. The type comes either from parameters
 * parsed into MeltaZaJsSafetyVerified.Model through SafetyVerifiySubmitedCallback or from the type
 * query parameter. Both routes post a WeakActivityWithName that carries the activity and the type.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import app.account.login.WeakActivityWithName;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

/**
 * JAVA for JS 安全验证提交
 *
 */
public class MeltaZaJsSafetyVerifiySubmited extends UriHandler {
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
            // Parameters are parsed into MeltaZaJsSafetyVerified.Model, which has the same single
            // type field as this class's Model.
            webRequestHandler.requestWith(new SafetyVerifiySubmitedCallback(this, webRequestHandler, MeltaZaJsSafetyVerified.Model.class, activity));
        } else {
            String type = getQueryParam(uri, "type");
            postSafetyVerifiySubmited(activity, type);
        }
        return true;
    }

    public final void postSafetyVerifiySubmited(Activity activity, String type) {
        // Unlike postSafetyVerified, this does not finish the activity. The activity travels
        // inside the event and may be null.
        EventBus.getDefault().post(new WeakActivityWithName(activity, type));
    }

    public static class Model implements UnProguard {
        public String type;
    }
}
