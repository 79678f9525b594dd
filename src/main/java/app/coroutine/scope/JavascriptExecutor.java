/*
 * Runs script expressions on a CommonWebView and routes their results back to per-call callbacks.
 * execute loads a javascript: URL that calls prompt with a tagged message and the expression's
 * value. handleResponse takes that message and value, finds the callback by id and delivers the
 * decoded value on the main thread.
 */
package app.coroutine.scope;

import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;

import app.webview.media.MainThreadUtil;
import app.webview.media.WebViewUtils;

import java.util.HashMap;
import java.util.Map;

public class JavascriptExecutor {

    /**
     * Pending callbacks keyed by a decimal id; each one is removed when its result arrives.
     */
    public Map<String, JsValueCallback> callbacks = new HashMap<>();
    public long callbackCounter;

    public void execute(final CommonWebView webView, String jsContent, JsValueCallback callback) {
        // Ids count up from 1 after construction or clear, so the first call tags its message
        // MTJs:commonJsExecute#1.
        String num = String.valueOf(++callbackCounter);
        callbacks.put(num, callback);
        WebViewUtils.logDebug("CommonWebView[JavascriptExecutor]", "put key:" + num + " [" + hashCode() + "]");

        // jsContent is pasted in as the second prompt argument, so it must be a JavaScript
        // expression.
        String url = "javascript:prompt('MTJs:commonJsExecute#" + num + "'," + jsContent + ")";
        webView.loadUrl(url);
    }

    public boolean handleResponse(String url, String value) {
        if (!TextUtils.isEmpty(url) && url.startsWith("MTJs:commonJsExecute")) {
            String[] split = url.split("#");
            // A message with no id, or with more than one #, is not consumed.
            if (split.length != 2) {
                return false;
            }
            final String id = split[1];
            final String decodedValue = WebViewUtils.decodeUnicodeEscapes(value);
            WebViewUtils.logVerbose("CommonWebView[JavascriptExecutor]", "[" + id + "]onReceiveValue:" + decodedValue);

            WebViewUtils.logDebug("CommonWebView[JavascriptExecutor]", "remove key:" + id + " [" + hashCode() + "]");
            // Removing the entry makes each callback fire at most once; an unknown id is still
            // consumed and only logged.
            final JsValueCallback callback = callbacks.remove(id);
            if (callback != null) {
                MainThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(decodedValue);
                    }
                });
            } else {
                WebViewUtils.logInfo("CommonWebView[JavascriptExecutor]", "callback is null");
            }
            return true;
        }
        return false;
    }

    public static boolean isJsExecuteUrl(final String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("MTJs:commonJsExecute");
    }

    public void clear() {
        WebViewUtils.logDebug("CommonWebView[JavascriptExecutor]", "clear");
        callbacks.clear();
        // Resetting the counter lets ids restart at 1.
        callbackCounter = 0;
    }

}
