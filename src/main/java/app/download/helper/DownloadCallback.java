/*
 * Declares the listener that DownloadHelper posts to on the main thread, with one method for each
 * reported state: success, error, pending, running, progress and finished.
 */
package app.download.helper;

/**
 * 下载状态回调
 */
public interface DownloadCallback {

    void onSuccess(String path);

    void onError(String msg);

    void onPending(String url,int progress);

    void onRunning(String url,int progress);

    /**
     * 下载进度
     *
     * @param url
     * @param prograss 下载进度
     */
    void onProgress(String url, int prograss);

    /**
     * 下载完毕
     */
    void onFinished(String url, String path);
}
