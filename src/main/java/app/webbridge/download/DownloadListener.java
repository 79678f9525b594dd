/*
 * Callbacks for one download, each tagged with its url: start, success, or error with a numeric
 * code and message.
 */
package app.webbridge.download;

public interface DownloadListener {

    /**
     * 文件下载成功
     */
    void onSuccess(String url);

    /**
     * 文件下载失败
     */
    void onError(String url, int code, CharSequence error);

    /**
     * 启动下载
     */
    void onStart(String url);

}
