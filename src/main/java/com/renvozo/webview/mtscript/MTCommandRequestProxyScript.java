/*
 * Bridges a web page's proxy-request command to a native HTTP fetch and posts the result back into
 * the page. execute asks for parameters through RequestCallback, which builds a Model and hands it
 * to startRequest via handleReceivedModel. startRequest reads the protocol URI host to choose POST
 * or GET and whether the whitelist applies, then prepares the URL, query string, headers and
 * timeout, optionally shows loading, and hands performRequest to KotlinKtx.executeRunnable.
 * performRequest fetches through the listener, then caches and posts a valid response or posts
 * code 110; loading and error UI go through the main-thread helpers. requestUrl is instance state
 * written by startRequest and read later by performRequest and notifyScriptListener.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.KotlinKtx;
import com.renvozo.webview.utils.UnProguard;

import app.network.NetworkUtils;
import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;
import app.webview.js.RequestConfig;
import app.webview.media.UrlUtils;
import app.webview.media.WebViewUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MTCommandRequestProxyScript extends BaseScript {

    /**
     * Written by startRequest from the model and extended with the GET query string; read
     * afterwards from the runnable by performRequest and by notifyScriptListener, so a new request
     * on the same instance overwrites it.
     */
    public String requestUrl;

    public MTCommandRequestProxyScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override
    public boolean execute() {
        // Returns true as soon as parameters are requested; the request itself only starts when
        // RequestCallback delivers the Model.
        requestParams(new RequestCallback(this, Model.class));
        return true;
    }

    /**
     * Static entry used by RequestCallback.onReceiveValue; returns startRequest's result
     * unchanged.
     */
    public static boolean handleReceivedModel(MTCommandRequestProxyScript requestScript, Model model) {
        return requestScript.startRequest(model);
    }

    private void hideLoading() {
        if (mCommandScriptListener != null) {
            mCommandScriptListener.setLoadingEnabled(getActivity(), false);
        }
    }

    /**
     * Runs inside the runnable given to KotlinKtx.executeRunnable by startRequest, which is why
     * loading and error UI are switched through runOnMainThread wrappers rather than directly.
     */
    private void performRequest(boolean isPost, HashMap dataParams, HashMap headerParams, RequestConfig requestConfig,
                                String cacheKey, boolean showLoading, boolean showError) {
        String responseData = null;
        WebViewUtils.logDebug("CommonWebView[MTCommandRequestProxyScript]", "start request");
        // Without a network, responseData stays null and control falls to the invalid branch, so
        // the page still gets code 110.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            if (isPost) {
                // A null listener also leaves responseData null, with the same code 110 outcome.
                if (mCommandScriptListener != null) {
                    responseData = mCommandScriptListener.fetchWithParams(getActivity(), requestUrl, headerParams, dataParams, requestConfig);
                }
            } else {
                if (mCommandScriptListener != null) {
                    responseData = mCommandScriptListener.fetchWithConfig(getActivity(), requestUrl, headerParams, requestConfig);
                }
            }
        } else {
            WebViewUtils.logWarn("CommonWebView[MTCommandRequestProxyScript]", "NetUtils.canNetworking == false");
        }

        // Both a non-null response and UrlUtils.isValidData are required before anything is cached
        // or posted as data.
        if (responseData != null && UrlUtils.isValidData(responseData)) {
            WebViewUtils.logDebug("CommonWebView[MTCommandRequestProxyScript]", "request data is valid");

            // Cache the response data if a cache key is provided
            if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(responseData)) {
                UrlUtils.saveCache(cacheKey, responseData);
            }

            // The response text is inserted unquoted as the data value of the generated script.
            String jsContent = buildJsPostMessage(responseData);
            doJsPostMessage(jsContent);

            // Loading is hidden only if startRequest showed it for this request.
            if (showLoading) {
                hideLoadingOnMainThread();
            }
        } else {
            WebViewUtils.logInfo("CommonWebView[MTCommandRequestProxyScript]", "request data is not valid" + responseData);

            // Notify that the request data is not valid
            doJsPostMessage(JavaScriptFactory.createCodeMessageJs(getHandlerCode(), 110));

            if (showLoading) {
                hideLoadingOnMainThread();
            }
            // With show_error set, the listener's injectScript is called on the main thread with
            // the current requestUrl.
            if (showError) {
                notifyListenerOnMainThread();
            }
        }
    }

    /**
     * Returns false when there is no protocol URI or the URL is empty; returns true both when a
     * non-whitelisted mt request is dropped and when the request is dispatched, so true does not
     * mean the page will get a reply.
     */
    public final boolean startRequest(Model model) {
        Uri uri = getProtocolUri();
        if (uri == null) {
            WebViewUtils.logInfo("CommonWebView[MTCommandRequestProxyScript]", "uri == null , return");
            return false;
        }

        // Check if the request is a POST request
        String uriHost = uri.getHost();
        // Hosts are matched ignoring case: "postproxy" and "mtpostproxy" mean POST, any other host
        // is sent as GET.
        boolean isPostRequest = "postproxy".equalsIgnoreCase(uriHost) || "mtpostproxy".equalsIgnoreCase(uriHost);

        // Check if the request is an MT request
        boolean isMTRequest = "mtgetproxy".equalsIgnoreCase(uriHost) || "mtpostproxy".equalsIgnoreCase(uriHost);

        // Only the mt hosts are checked against the whitelist; rejected requests return without
        // posting anything to the page.
        if (isMTRequest) {
            // White List rule only for mt request
            if (!isWhiteListHost()) {
                WebViewUtils.logInfo("CommonWebView[MTCommandRequestProxyScript]", "current url is not in WHITE LIST.");
                return true;
            }
        }

        requestUrl = model.url;
        if (TextUtils.isEmpty(requestUrl)) {
            WebViewUtils.logInfo("CommonWebView[MTCommandRequestProxyScript]", "mRequestURL isEmpty , return");
            return false;
        }

        boolean showError = model.show_error;
        boolean showLoading = model.show_loading;
        String cacheKey = model.cache_key;

        HashMap dataParamsMap = null;
        // A fresh RequestConfig per call, so headers and timeout from an earlier request never
        // carry over.
        RequestConfig requestConfig = new RequestConfig();

        // Loading is switched on before dispatch; performRequest turns it off on both the success
        // and the failure path.
        if (showLoading) {
            if (mCommandScriptListener != null) {
                mCommandScriptListener.setLoadingEnabled(getActivity(), true);
            }
        }

        // For POST the parsed data map is passed as the body to fetchWithParams and is also set as
        // requestConfig.headers.
        if (isPostRequest) {
            dataParamsMap = parseData(model.data);
            requestConfig.headers = dataParamsMap;
        } else {
            HashMap<String, String> queryParamsMap = parseData(model.data);
            String queryString = buildQueryString(queryParamsMap);
            requestConfig.headers = queryParamsMap;

            if (!TextUtils.isEmpty(queryString)) {
                requestUrl += queryString;
            }
        }

        int timeoutInterval = model.timeoutInterval;
        // A zero or negative timeoutInterval, including the 0 that optInt returns when the field
        // is missing, leaves RequestConfig's own timeout in place.
        if (timeoutInterval > 0) {
            requestConfig.timeoutMillis = timeoutInterval;
        }

        HashMap<String, String> headers = parseHeaders(model.headers);

        // Copies into effectively final locals so the lambda below can capture them.
        HashMap finalDataParamsMap = dataParamsMap;
        HashMap finalHeaderParamsMap = headers;
        boolean finalIsPostRequest = isPostRequest;
        // startRequest returns before the response exists; the result reaches the page only
        // through doJsPostMessage in performRequest.
        KotlinKtx.executeRunnable(() -> {
            performRequest(finalIsPostRequest, finalDataParamsMap, finalHeaderParamsMap,
                    requestConfig, cacheKey, showLoading, showError);
        });

        return true;
    }

    /**
     * Returns null for a null map or when no entry has both a non-empty key and value; only values
     * are passed through Uri.encode, and pairs follow HashMap iteration order, not the order in
     * the page's JSON.
     */
    public final String buildQueryString(HashMap<String, String> queryParams) {
        if (queryParams == null) {
            return null;
        }

        String queryString = null;
        Set<Map.Entry<String, String>> entries = queryParams.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (TextUtils.isEmpty(queryString)) {
                queryString = "?" + entry.getKey() + "=" + Uri.encode(entry.getValue());
            } else {
                queryString = queryString + "&" + entry.getKey() + "=" + Uri.encode(entry.getValue());
            }
        }
        return queryString;
    }

    /**
     * Returns null for an empty string, for "{}", when no pair has a non-empty key and value, or
     * when the JSON cannot be parsed; optString turns non-string values such as 5 or nested
     * objects into their text form.
     */
    public final HashMap<String, String> parseHeaders(String headers) {
        HashMap<String, String> headerParams = null;

        if (TextUtils.isEmpty(headers) || "{}".equals(headers)) {
            return headerParams;
        }

        try {
            JSONObject jsonObject = new JSONObject(headers);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (headerParams == null) {
                        headerParams = new HashMap<String, String>();
                    }
                    headerParams.put(key, value);
                }
            }

        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }

        return headerParams;
    }

    /**
     * An empty response becomes the JS literal ''; with a handler code of 7 and data {"a":1} the
     * result is javascript:MTJs.postMessage({handler: 7, data: {"a":1}});.
     */
    public final String buildJsPostMessage(String responseData) {
        String data = TextUtils.isEmpty(responseData) ? " '' " : responseData;
        return "javascript:MTJs.postMessage({handler: " + getHandlerCode() + ", data: " + data + "});";
    }

    /**
     * Unlike parseHeaders it keeps empty values and has no "{}" shortcut, though "{}" still yields
     * null because the map is only created for the first kept key; unparsable JSON also yields
     * null.
     */
    public final HashMap<String, String> parseData(String data) {
        boolean isEmpty = TextUtils.isEmpty(data);
        if (isEmpty) {
            return null;
        }

        HashMap<String, String> map = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(key)) {
                    if (map == null) {
                        map = new HashMap<String, String>();
                    }
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
        return map;
    }

    /**
     * Passes requestUrl as it stands, which for GET already includes the appended query string.
     */
    private void notifyScriptListener() {
        if (mCommandScriptListener != null) {
            mCommandScriptListener.injectScript(getActivity(), getWebView(), requestUrl);
        }
    }

    /**
     * Lets the runnable in performRequest hide loading without touching UI from its own thread.
     */
    public final void hideLoadingOnMainThread() {
        runOnMainThread(() -> hideLoading());
    }

    public final void notifyListenerOnMainThread() {
        runOnMainThread(() -> notifyScriptListener());
    }

    /**
     * Filled field by field from the same JSON names in RequestCallback.notify; data and headers
     * stay raw JSON strings until parseData and parseHeaders read them.
     */
    public static class Model implements UnProguard {
        public String data;
        public String url;
        public String cache_key;
        public boolean show_loading;
        public boolean show_error;
        public String headers;
        public int timeoutInterval;

        @Override
        public String toString() {
            // Used by the debug log in RequestCallback.onReceiveValue.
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
}
