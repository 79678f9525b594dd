/*
 * Pending-request marker whose object identity tracks a request in the executor's pending list.
 */
package http.model;

import net.http.HttpRequest;

public class HttpTask {

    public HttpTask(long startTime, String url, HttpRequest request) {
    }
}
