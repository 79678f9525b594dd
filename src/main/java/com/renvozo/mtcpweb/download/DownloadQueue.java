/*
 * Limits how many GET downloads run at once. add() records a url with its listener, and start()
 * moves urls from the waiting queue to the running queue until maxRequests are in flight. Each
 * RequestCallback frees its slot, calls start() again and then reports to the listener. The three
 * collections are shared between callers and network callbacks, so the code only touches them
 * while holding the DownloadQueue monitor. Nothing is sent until start() is called after add();
 * from then on, completions keep the queue draining by themselves.
 */
package com.renvozo.mtcpweb.download;

import app.image.util.SdkLog;
import app.net.http.HttpClient2;
import app.lib.web.http.request.RequestBuilder;
import app.webbridge.download.DownloadListener;
import app.webbridge.download.ImageSaveCallback;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import okhttp3.Call;

public class DownloadQueue implements Serializable {

    private static final String TAG = "DownloadQueue";//LogTag
    /**
     * 待请求队列
     */
    public final Queue<String> readyQueue = new PriorityQueue<>();
    /**
     * 正在请求队列。正在请求的url数量
     */
    private final Queue<String> runningQueue = new LinkedList<>();
    /**
     * Keyed by url. Adding the same url twice queues it twice but keeps only the later listener,
     * and because the entry is removed on the first completion, the second completion finds no
     * listener.
     */
    private final Map<String, DownloadListener> urlMaps;//回调的Map
    /**
     * 总的并发数量
     */
    private int maxRequests;

    public DownloadQueue(int maxRequests) {
        this.maxRequests = maxRequests;
        // Capacity is twice maxRequests, so 3 gives 6. A negative maxRequests makes HashMap throw
        // IllegalArgumentException, and zero means start() never sends anything.
        this.urlMaps = new HashMap<>(maxRequests << 1);
    }

    private void executeHttpRequest(String url) {
        SdkLog.debug(TAG, "execute  url: " + url);
        HttpClient2.getInstance().callAsyncRaw(new RequestBuilder("get", url), new RequestCallback(url));
    }

    /**
     * 将这个请求添加到队列中，并记录回调
     */
    public synchronized void add(String url, DownloadListener listener) {
        SdkLog.debug(TAG, "DownloadQueue add url: " + url);
        readyQueue.add(url);
        urlMaps.put(url, listener);
    }


    /**
     * 清除
     */
    public synchronized void clear() {
        readyQueue.clear();
        runningQueue.clear();
        urlMaps.clear();
    }

    public synchronized void start() {
        // Fills free slots. With maxRequests 2 and three urls waiting, two are sent now and the
        // third waits until a callback frees a slot and calls start() again.
        SdkLog.debug(TAG, "[DownloadQueue] start readyQueue.size =" + readyQueue.size() + ";runningQueue.size=" + runningQueue.size());
        //判断是否还有
        while (readyQueue.size() > 0 && runningQueue.size() < maxRequests) {
            // readyQueue is a PriorityQueue, so peek() returns the smallest url in natural String
            // order; the order in which add() received urls is not kept.
            String url = readyQueue.peek();
            SdkLog.debug(TAG, "runningQueue add url: " + url);
            runningQueue.add(url);
            executeHttpRequest(url);
            SdkLog.debug(TAG, "readyQueue remove url: " + url);
            // remove(Object) drops one element equal to the peeked head, which is enough even when
            // the same url was queued twice.
            readyQueue.remove(url);
        }
    }


    /**
     * Ties one request's outcome back to the queue. Each completion path frees its running slot
     * and calls start() before it notifies and forgets the listener, so the next waiting url can
     * take the slot first.
     */
    public final class RequestCallback extends ImageSaveCallback {
        public String url2;

        public RequestCallback(String url) {
            super(url);
            this.url2 = url;
        }

        @Override
        public void onError(int errorCode, Exception e) {
            //将这个请求从正在请求请求中移除
            synchronized (DownloadQueue.this) {
                // The lock is released before start(), which is synchronized itself and takes it
                // again.
                runningQueue.remove(url2);
            }
            start();
            synchronized (DownloadQueue.this) {
                DownloadListener listener = urlMaps.get(url2);
                if (listener != null) {
                    // This path passes on the code given to onError; the transport failure path
                    // below reports -1 instead.
                    listener.onError(url2, errorCode, e.getMessage());
                }
                runningQueue.remove(url2);
                urlMaps.remove(url2);
            }
            SdkLog.debug(TAG, "[onException] start url= " + url2 + " ; errorCode= " + errorCode + ";start time= " + System.currentTimeMillis());
        }

        @Override
        public void onSuccess() {
            //将这个请求从正在请求请求中移除
            synchronized (DownloadQueue.this) {
                runningQueue.remove(url2);
            }
            start();
            synchronized (DownloadQueue.this) {
                DownloadListener listener = urlMaps.get(url2);
                if (listener != null) {
                    listener.onSuccess(url2);
                }
                urlMaps.remove(url2);
            }
            SdkLog.debug(TAG, "[onWriteFinish]  url= " + url2 + ";start time= " + System.currentTimeMillis());
        }


        @Override
        public void onStart() {
            SdkLog.debug(TAG, "[WriteStart] start url= " + url2 + ";start time= " + System.currentTimeMillis());
        }

        @Override
        public void onFailure(Call call, IOException e) {

            //将这个请求从正在请求请求中移除
            synchronized (DownloadQueue.this) {
                runningQueue.remove(url2);
            }
            start();
            synchronized (DownloadQueue.this) {
                DownloadListener listener = urlMaps.get(url2);
                if (listener != null) {
                    listener.onError(url2, -1, e.getMessage());
                }
                runningQueue.remove(url2);
                urlMaps.remove(url2);
            }
            SdkLog.debug(TAG, "[onFailure]  url= " + url2 + ";start time= " + System.currentTimeMillis());

        }
    }
}
