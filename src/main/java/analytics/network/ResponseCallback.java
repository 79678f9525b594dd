package analytics.network;

import analytics.network.http.HttpResponse;

/**
 * Told of each analytics request's response and how long it took.
 */
public interface ResponseCallback {
    void onNetworkResponse(long costTime, HttpResponse response);
}
