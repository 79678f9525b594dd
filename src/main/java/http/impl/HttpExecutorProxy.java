/*
 * Shared HttpExecutor that forwards every call to the static delegate. When the first proxy is
 * constructed and delegate is still null, it is set to the HttpExecutorImpl singleton, so any
 * delegate must be assigned before that. getInstance creates the proxy lazily without locking.
 */
package http.impl;

import http.callback.HttpCallback;
import http.callback.HttpExecutor;
import http.model.HttpRequest;

public class HttpExecutorProxy implements HttpExecutor {
    public static HttpExecutor delegate;
    public static volatile HttpExecutorProxy instance;

    public HttpExecutorProxy() {
        if (delegate == null) {
            delegate = HttpExecutorImpl.getInstance();
        }
    }

    public static HttpExecutorProxy getInstance() {
        if (instance == null) {
            instance = new HttpExecutorProxy();
        }
        return instance;
    }

    @Override
    public void execute(HttpCallback callback, HttpRequest... requests) {
        delegate.execute(callback, requests);
    }

    @Override
    public void executeSync(HttpCallback callback, HttpRequest... requests) {
        delegate.executeSync(callback, requests);
    }
}
