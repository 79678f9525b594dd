/*
 * Reports a failed third-party authorisation from a web page as a WeakActivityCodeTarget event
 * holding the activity, type, numeric code and message. With a handler code, an anonymous callback
 * builds the event from the parsed Model. Otherwise the three values are read as query parameters
 * and the code is parsed to an int here.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import app.account.login.WeakActivityCodeTarget;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

/**
 * JAVA for JS 第三方授权失败
 *
 */
public class MeltaZaJsThirdAuthFaild extends UriHandler {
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
            // The anonymous callback reads the parsed Model, whose code field is already an int.
            webRequestHandler.requestWith(webRequestHandler.new ParamCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(Model data) {
                    // A missing model means no event is posted on this route.
                    if (data == null) {
                        return;
                    }
                    //第三方登录账号
                    EventBus.getDefault().post(new WeakActivityCodeTarget(activity, data.type,
                            data.code, data.message));
                }
            });
        } else {
            String type = getQueryParam(uri, "type");
            String message = getQueryParam(uri, "message");
            String code = getQueryParam(uri, "code");
            // -1 is what subscribers receive when the code is missing or not a number. For
            // example, "abc" or an absent parameter gives -1, while "403" gives 403.
            int codeNum = -1;
            try {
                codeNum = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                // The failure is only logged; the event below is still posted, with -1.
                MeltaZaLog.error(e.toString(), e);
            }
            EventBus.getDefault().post(new WeakActivityCodeTarget(activity, type, codeNum, message));
        }
        return true;
    }

    public static class Model implements UnProguard {
        public String type;
        public int code;
        public String message;
    }
}
