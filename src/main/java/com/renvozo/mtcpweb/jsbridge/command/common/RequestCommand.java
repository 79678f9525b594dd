/*
 * Runs a network request on behalf of a web page and posts the reply back to it as JavaScript. run
 * asks the bridge for the page's JSON parameters. ModelParsingCallback turns them into a Model,
 * falling back to field-by-field parsing when Gson fails. RequestParamCallback then passes that
 * Model to doRequest. doRequest reads the protocol URI host to pick GET or POST and to decide
 * whether the whitelist check applies, then sends the request asynchronously. It answers the page
 * either with the response data or with error code 110.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.net.http.HttpClient2;
import app.net.http.callback.ResponseCallback;
import app.lib.web.http.request.RequestBuilder;
import app.jsbridge.command2.BaseJsCommand;
import app.image.util.JsonMapParser;
import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;
import app.webview.media.GsonUtil;
import app.webview.media.UrlUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发起网络请求
 */
public class RequestCommand extends BaseJsCommand {

    /**
     * Fallback timeout in milliseconds (20 * 1000 = 20 000 ms, i.e. 20 s). It applies whenever the
     * page sends a timeoutInterval of zero or less, which includes leaving the field out so that
     * it stays 0.
     */
    public int defaultTimeoutInterval = 20 * 1000;//ms

    public RequestCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public void run() {
        // The parameters arrive asynchronously: notify parses them, and
        // RequestParamCallback.onReceiveValue calls doRequest with the result.
        requestParams(new RequestParamCallback(Model.class));
    }

    public final void doRequest(final Model model) {
        Uri uri = getProtocolUri();
        // With no protocol URI or no Model, the method returns without posting anything, so the
        // page gets no reply.
        if (uri == null || model == null) {
            return;
        }

        //约定的“点位”特殊处理，例如 postproxy / mtpostproxy 表示以 POST 请求
        boolean needPostProxy = false;
        // The host alone decides both flags. "postproxy" gives POST with no whitelist check,
        // "mtpostproxy" gives POST with the check, "mtgetproxy" gives GET with the check, and any
        // other host gives GET with no check. The comparisons ignore case.
        String host = uri.getHost();
        if (host != null &&
                ("postproxy".equalsIgnoreCase(host) || "mtpostproxy".equalsIgnoreCase(host))
        ) {
            needPostProxy = true;
        }

        //约定的“点位”特殊处理，mtgetproxy / mtpostproxy 只允许白名单域名调用
        boolean invokeWebView = false;
        if (host != null &&
                ("mtgetproxy".equalsIgnoreCase(host) || "mtpostproxy".equalsIgnoreCase(host))) {
            invokeWebView = true;
        }

        // For the two "mt" hosts, a false result from isWhiteListHost() ends the call silently,
        // before any request is built.
        if (invokeWebView && !isWhiteListHost()) {
            return;
        }
        String url = model.url;
        // This also catches the fallback parser's empty string for a missing "url" key, so a Model
        // without a URL never reaches the HTTP client.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String bodyContent = model.data;
        // The body and the headers both travel as JSON strings and are flattened into string maps
        // before RequestBuilder receives them.
        HashMap<String, String> dataJsonMap = JsonMapParser.parseJsonToMap(bodyContent);
        HashMap<String, String> headerJsonMap = JsonMapParser.parseJsonToMap(model.headers);
        RequestBuilder requestBuilder = new RequestBuilder(needPostProxy? "post":"get",url, headerJsonMap, dataJsonMap);

        HttpClient2 httpClient = HttpClient2.getInstance();
        // The timeout is set on the client right before the call. For example, timeoutInterval
        // 5000 gives 5000 ms, while 0 or -1 gives the 20000 ms default.
        httpClient.setTimeout(model.timeoutInterval > 0 ? model.timeoutInterval : defaultTimeoutInterval);
        httpClient.callAsync(requestBuilder, new ResponseCallback() {
            @Override
            public void onResult(String response) {
                // A response is forwarded only when it is non-null and passes
                // UrlUtils.isValidData. Anything else, including null, takes the error branch
                // below.
                if (null != response && UrlUtils.isValidData(response)) {
                    // Caching is optional and keyed by the page's cache_key. It is skipped when
                    // that key is null or empty.
                    if (!TextUtils.isEmpty(model.cache_key) && !TextUtils.isEmpty(response)) {
                        UrlUtils.saveCache(model.cache_key, response);
                    }
                    doJsPostMessage(buildDataJs(response));
                } else {
                    // On failure, the page receives code 110 tagged with this command's handler
                    // code instead of data.
                    doJsPostMessage(JavaScriptFactory.createCodeMessageJs(getHandlerCode(), 110));
                }
            }
        });

    }
    /**
     * 提供给 JSBridge 调用的数据 model
     */
    public static class Model implements UnProguard {

        public String data;
        public String url;
        public String cache_key;

        public boolean show_loading;
        public boolean show_error;
        public String headers;

        //单位：ms
        public int timeoutInterval;//请求超时控制，可选，若不传，默认超时时间 20 s

        @Override
        public String toString() {
            return "Model{" +
                    "data='" + data + '\'' +
                    ", url='" + url + '\'' +
                    ", cache_key='" + cache_key + '\'' +
                    ", show_loading=" + show_loading +
                    ", show_error=" + show_error +
                    ", headers='" + headers + '\'' +
                    ", timeoutInterval=" + timeoutInterval +
                    '}';
        }
    }

    /**
     * Inner, non-static class, so it is bound to its RequestCommand. Subclasses supply
     * onReceiveValue, which notify calls after parsing.
     */
    public abstract class ModelParsingCallback extends BaseScript.ParamCallback<Model> {

        public Class<Model> modelClass;

        public ModelParsingCallback(Class clazz) {
            super(clazz);
            this.modelClass = clazz;
        }

        @Override
        public void notify(String jsonStr) {
            Debug.d("MTScript", "Auto parse json:"+jsonStr);
            // Gson is tried first. A null result leads to the manual JSONObject fallback below.
            Model result = GsonUtil.fromJsonType(jsonStr, modelClass);
            if (null == result) {
                Debug.warn("MTScript", "Auto parse json to model failed, use the default model instance.");
                result = new Model();
                try {
                    // The opt* getters give "" for missing strings, false for missing booleans and
                    // 0 for missing ints. If jsonStr is not valid JSON, the exception is printed
                    // and the new Model keeps null fields and is still delivered. doRequest then
                    // stops at its empty-URL check.
                    JSONObject json = new JSONObject(jsonStr);
                    result.data = json.optString("data");
                    result.url = json.optString("url");
                    result.cache_key = json.optString("cache_key");
                    result.show_loading = json.optBoolean("show_loading");
                    result.show_error = json.optBoolean("show_error");
                    result.headers = json.optString("headers");
                    result.timeoutInterval = json.optInt("timeoutInterval");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != result) {
                onReceiveValue(result);
            }
        }

    }

    /**
     * Routes a parsed Model straight into doRequest. It is the only callback that run creates.
     */
    private class RequestParamCallback extends ModelParsingCallback {

        public RequestParamCallback(Class clazz) {
            super(clazz);
        }

        @Override
        public void onReceiveValue(final Model model) {
            doRequest(model);
        }
    }

}
