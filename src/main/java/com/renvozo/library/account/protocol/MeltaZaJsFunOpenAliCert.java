/*
 * Starts a native certification screen for a page. Its data comes from OpenAliCertCallback when
 * the request has a handler code, or from the URI's "data" parameter otherwise. launchAliCert
 * starts MeltaZaAliCertWebActivity through the page listener, then posts a WebViewTarget on
 * EventBus carrying the activity, web view, handler and data. If any of that throws, the page is
 * told through its JS bridge that the feature is unsupported.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.account.login.WebViewTarget;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

/**
 * 启动阿里认证
 *
 */
public class MeltaZaJsFunOpenAliCert extends UriHandler {

    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public boolean handle(Uri yyUri, Activity activity, final CommonWebView webView) {
        if (activity == null) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug(">>> MeltaZaJsFunOpenAliCert fail! activity is null ");
            }
            return false;
        }
        final Activity realActivity = activity;

        WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, yyUri);
        boolean hasHandlerCode = webRequestHandler.hasHandlerCode();
        // The raw handler string is kept so it can go to the new screen and be echoed back to the
        // page in the fallback message.
        String handler = getQueryParam(yyUri, "handler");
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug(">>> MeltaZaJsFunOpenAliCert handle code :" + handler + ", hasHandlerCode ?" + hasHandlerCode);
        }

        if (hasHandlerCode) {
            webRequestHandler.requestWith(new OpenAliCertCallback(this, webRequestHandler, Model.class, realActivity, webView, handler));
        } else {
            String data = getQueryParam(yyUri, "data");
            MeltaZaLog.debug(">>> MeltaZaJsFunOpenAliCert[0x02] notify data:" + data);
            launchAliCert(realActivity, webView, handler, data);
        }
        return true;
    }

    public final String buildFallbackScript(String handler) {
        if (TextUtils.isEmpty(handler)) {
            handler = "";
        }
        // For example, handler "12" gives {handler: 12,support: 0}, while "ab" gives {handler:
        // "ab",support: 0}.
        return String.format("javascript:WebviewJsBridge.postMessage({handler: %s,support: 0});", toJsLiteral(handler));
    }

    private static String toJsLiteral(String handler) {
        // Only a string of one or more digits is emitted bare as a number. Anything else is quoted
        // so it stays a string literal.
        if (handler.matches("\\d+")) {
            return handler;
        }
        return JSONObject.quote(handler);
    }

    public final void launchAliCert(Activity realActivity, CommonWebView webView, String handler, String data) {
        Listener listener = getPageListener();
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(realActivity.getPackageName(), "com.renvozo.library.account.aliyunverify.MeltaZaAliCertWebActivity"));
            // The new screen receives the handler code and the data as the "handle_code" and
            // "data" extras.
            intent.putExtra("handle_code", handler);
            intent.putExtra("data", data);

            // A null listener throws here. Like any other exception in this block, it skips the
            // EventBus post and goes to the fallback script.
            listener.startIntentForResult(intent);

            EventBus.getDefault().post(new WebViewTarget(realActivity, webView, handler, data));
        } catch (Exception e) {
            final String fallbackJs = buildFallbackScript(handler);
            // The script is posted to the web view instead of run directly, so it executes on the
            // view's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(fallbackJs, null);
                }
            });
        }
    }

    @Override
    public void onFinish(Uri uri) {
    }

    public static class Model implements UnProguard {
    }
}
