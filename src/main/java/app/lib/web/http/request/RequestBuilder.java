/*
 * Turns a method name, a URL, an optional header map and an optional parameter map into an OkHttp
 * Request. Every constructor ends in the four-argument one, which encodes the parameters into the
 * query for "get" in any case, builds a form body from them and adds the headers. build() then
 * sets URL, body and headers on a single Request.Builder.
 */
package app.lib.web.http.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {
    private String url;
    private Request.Builder requestBuilder;
    private String method;
    private RequestBody body;
    private Headers.Builder headers;

    public RequestBuilder(String method, String url) {
        this(method, url, null);
    }

    public RequestBuilder(String method, String url, Map<String, String> formParams) {
        this(method, url, null, formParams);
    }

    /**
     * The form body is set first, and for "get", get() replaces it with a body-less GET. For any
     * other method the body makes the request a POST; with no parameters OkHttp's default GET is
     * kept, so "post" without a map sends a GET.
     */
    public Request build() {
        requestBuilder.url(url);
        if (body!=null) {
            requestBuilder.post(body);
        }
        requestBuilder.headers(headers.build());
        if ("get".equalsIgnoreCase(method)) {
            requestBuilder.get();
            return requestBuilder.build();
        }
        return requestBuilder.build();
    }

    public RequestBuilder(String method, String url, Map<String, String> headerParams, Map<String, String> formParams) {
        requestBuilder = new Request.Builder();

        // Set before appendQuery runs, because appendQuery reads it to decide whether to change
        // the URL.
        this.method = method;

        headers = new Headers.Builder();
        this.url = appendQuery(url, formParams);
        setFormBody(formParams);
        addHeaders(headerParams);
    }

    /**
     * The map here holds the form parameters. Keys go in raw and values are UTF-8 form-encoded, so
     * "h/p?a=1" with {b: "x y"} becomes "h/p?a=1&b=x+y". An empty map still appends a bare "?",
     * and values must be non-null for URLEncoder.
     */
    private String appendQuery(String url, Map<String, String> headerParams) {
        if (headerParams == null) {
            return url;
        }
        //GET 请求时把参数拼接到 url 中
        if ("get".equalsIgnoreCase(method)) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(entry.getKey());
                    stringBuilder.append("=");
                    stringBuilder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                }

                String queryUrl = stringBuilder.toString();
                if (url.contains("?")) {
                    url += "&" + queryUrl;
                } else {
                    url += "?" + queryUrl;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    private void setFormBody(Map<String, String> formParams) {
        if (formParams == null) {
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : formParams.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        body = form.build();
    }

    /**
     * Headers.Builder.add appends rather than replaces, so the same name can appear more than
     * once.
     */
    private void addHeaders(Map<String, String> headerParams) {
        if (headerParams == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headerParams.entrySet()) {
            headers.add(entry.getKey(), entry.getValue());
        }

    }
}
