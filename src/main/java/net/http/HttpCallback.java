package net.http;

import java.util.List;
import java.util.Map;

/** The answer to an enqueued request: the status, headers and body, or the failure. */
public abstract class HttpCallback {
    public abstract void onResponse(int statusCode, Map<String, List<String>> headers, String body);

    public abstract void onFailure(HttpRequest request, Exception exception);
}
