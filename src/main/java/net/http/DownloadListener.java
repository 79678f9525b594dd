package net.http;

/** Follows a download into a file: its start, progress and end (sizes in bytes) or its failure. */
public abstract class DownloadListener {
    public final String filePath;

    public DownloadListener(String filePath) {
        this.filePath = filePath;
    }

    public abstract void onStart(long startTime, long total);

    public abstract void onProgress(long written, long total, long time);

    public abstract void onFinish(long written, long total, long time);

    public abstract void onFailure(HttpRequest request, int code, Exception exception);
}
