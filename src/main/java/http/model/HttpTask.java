package http.model;

import network.NetRequest;

/**
 * Keeps none of its arguments. Instances are told apart by identity alone.
 */
public class HttpTask {

    public HttpTask(long startTime, String url, NetRequest request) {
    }
}
