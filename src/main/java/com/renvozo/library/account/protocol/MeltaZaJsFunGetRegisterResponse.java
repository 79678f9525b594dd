/*
 * Sends the stored registration result to a page on request. responseData is a public static text,
 * read at send time and embedded as-is into a script that posts it under the latest request's
 * handler name. With a handler code, the send waits for RegisterResponseCallback; otherwise it
 * happens at once. Both paths post the script to run on the web view's thread.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;

import org.json.JSONObject;

public class MeltaZaJsFunGetRegisterResponse extends UriHandler {

    public static String handler;
    /**
     * Inserted into the script without quoting, so it must hold text that is valid as a JS value.
     */
    public static String responseData = "";

    public MeltaZaJsFunGetRegisterResponse() {

    }

    public static void forwardRegisterResponse(MeltaZaJsFunGetRegisterResponse regiterResponseInstance, Activity hostActivity, CommonWebView webview) {
        regiterResponseInstance.sendRegisterResponse(hostActivity, webview);
    }

    public static String buildRegisterScript() {
        // A null handler becomes "" and is then sent as an empty quoted string.
        if (TextUtils.isEmpty(handler)) {
            handler = "";
        }
        return "javascript:WebviewJsBridge.postMessage({handler: " + toScriptValue(handler) + "," +
                "data: " + responseData +
                "});";
    }

    private static String toScriptValue(String value) {
        if (value == null) {
            return "null";
        }
        if (value.matches("-?\\d+")) {
            return value;
        }
        return JSONObject.quote(value);
    }

    @Override
    public void onStart(Uri uri) {

    }

    @Override
    public void onFinish(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity hostActivity, CommonWebView webview) {
        if (hostActivity == null) {
            return false;
        }
        WebRequestHandler requestHandler = new WebRequestHandler(hostActivity, webview, uri);

        boolean needCallBack = requestHandler.hasHandlerCode();
        handler = getQueryParam(uri, "handler");
        if (needCallBack) {
            // The callback is typed with the login model class. Its value is ignored, and only its
            // notify call triggers the send.
            requestHandler.requestWith(new RegisterResponseCallback(this, requestHandler, MeltaZaJsFunLogin.Model.class, hostActivity, webview));
        } else {
            sendRegisterResponse(hostActivity, webview);
        }
        return true;
    }

    public final void sendRegisterResponse(Activity hostActivity, CommonWebView webview) {
        // Posting runs evaluateJavascript on the UI thread. The null callback discards whatever
        // the script returns.
        webview.post(() -> webview.evaluateJavascript(buildRegisterScript(), null));
    }

    public static class Model implements UnProguard {
    }
}
