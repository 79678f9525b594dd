/*
 * Feeds image URLs into a shared DownloadQueue built with the value 4 and reports each URL through
 * a DownloadListener. Each URL is checked with OkHttp's HttpUrl parser before it is queued.
 * enqueueAll starts the queue only after the whole batch has been added. getInstance returns one
 * process-wide instance held by a nested holder class.
 */
package app.webbridge.download;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.mtcpweb.download.DownloadQueue;

import app.image.util.SdkLog;

import java.util.List;

import okhttp3.HttpUrl;

public class ImageDownloader {

    private final static String TAG = "ImageDownloader";

    /**
     * Shared by every caller of getInstance, so clear empties it for all of them.
     */
    public final DownloadQueue queue = new DownloadQueue(4);

    public ImageDownloader() {

    }

    public void clear() {
        queue.clear();
    }

    /**
     * onStart fires before validation, so a rejected URL sees onStart followed by onError with
     * code -2.
     */
    public final void addToQueue(Context context, final String url, final DownloadListener downloadListener) {
        SdkLog.debug(TAG, "addToQueue() called with: context = [" + context + "], url = [" + url + "],  downloadListener = [" + downloadListener + "]");
        if (downloadListener != null) {
            downloadListener.onStart(url);
        }
        try {
            // HttpUrl.get throws for text that is not an http or https URL; the parsed result is
            // not kept.
            HttpUrl.get(url);
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (downloadListener != null) {
                downloadListener.onError(url, -2, "url is error!");
            }
            return;
        }
        queue.add(url, downloadListener);
    }

    public void enqueueAll(Context context, List<String> urls, DownloadListener downloadListener) {
        // A null or empty list reports one error with url "" and code -1, and starts nothing.
        if (urls == null || urls.isEmpty()) {
            if (downloadListener != null) {
                downloadListener.onError("", -1, "urls is empty!");
            }
            return;
        }
        for (String url : urls) {
            // Null or empty entries are skipped without any callback.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            addToQueue(context, url, downloadListener);
        }
        queue.start();
    }

    public static ImageDownloader getInstance() {
        return SingletonHolder.getInstance();
    }

    public static final class SingletonHolder {

        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        public static ImageDownloader instance = new ImageDownloader();

        public static ImageDownloader getInstance() {
            return instance;
        }

    }

}
