package app.coroutine.scope;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.webview.callback.HeadersCallback;
import app.webview.media.UrlUtils;

/**
 * The request headers that the app adds to its pages: each registered callback fills them in, and
 * is told whether the page is one of the app's own (where tokens may go).
 */
public final class CommonParamsManager {

    private static final CommonParamsManager INSTANCE = new CommonParamsManager();

    private final List<HeadersCallback> callbacks = new CopyOnWriteArrayList<>();

    public static CommonParamsManager getInstance() {
        return INSTANCE;
    }

    public void registerHeadersCallback(HeadersCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public Map<String, String> getParams(String url) {
        Map<String, String> params = new HashMap<>();
        boolean safeDomain = UrlUtils.isWhiteListUrl(url);
        for (HeadersCallback callback : callbacks) {
            callback.loadHeaders(params, safeDomain);
        }
        return params;
    }

    public void appendParams(Map<String, String> headers, Map<String, String> params) {
        if (headers != null && params != null) {
            headers.putAll(params);
        }
    }
}
