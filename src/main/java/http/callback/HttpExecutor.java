/*
 * Runs one or more HttpRequest objects in order, reporting through an HttpCallback, on a pool
 * thread or the caller's thread.
 */
package http.callback;

import http.model.HttpRequest;

public interface HttpExecutor {
    /**
     * Execute http request
     */
    void execute(final HttpCallback callback, final HttpRequest... requests);

    /**
     * Execute http request
     */
    void executeSync(final HttpCallback callback, final HttpRequest... requests);
}
