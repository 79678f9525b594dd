package http.callback;

/**
 * Only onError and onResponse must be implemented. The queued, progress and start hooks default to
 * no-ops.
 */
public abstract class HttpCallback {
    public abstract void onError(String url, long startTime, int errCode, Exception e);

    /**
     * @return true to go on with the next request
     */
    public abstract boolean onResponse(String url, long startTime, String response);

    public void onProgress(String url, long startTime, int progress) {
    }

    public void onQueued(String url, long startTime) {
    }


    public void onStart() {
    }
}
