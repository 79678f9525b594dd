package net.http;

/** Options for the client's next requests: the timeout of a page's request, in milliseconds. */
public class HttpRequestBuilder {
    int timeoutMillis;

    public HttpRequestBuilder setOptions(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }
}
