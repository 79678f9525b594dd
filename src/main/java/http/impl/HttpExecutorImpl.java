/*
 * Process-wide HTTP runner behind HttpExecutor. execute() queues a batch on a fixed thread pool,
 * and executeSync() runs it on the caller's thread. Both use executeTasks, which sends the
 * requests one at a time through a shared RequestClient. For each request it builds a transport
 * request and fills its parameters, multipart when any value is a File. It records the request in
 * the static pendingTasks list, sends it via doRequest and reports through the callback. A failed
 * request or a false onResponse ends the batch early, and onStart is called only after the whole
 * batch completes.
 */
package http.impl;

import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.util.SNSLog;

import net.http.HttpClientConfig;
import net.http.HttpResponse;
import net.http.ProgressListener;
import net.http.RequestClient;
import http.callback.HttpCallback;
import http.callback.HttpExecutor;
import http.model.HttpRequest;
import http.model.HttpTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutorImpl implements HttpExecutor {

    public RequestClient httpClient;

    public static volatile HttpExecutorImpl instance;
    public ExecutorService executor;

    /**
     * Static and shared by all batches on all threads; every access that changes it synchronizes
     * on the list itself.
     */
    public static ArrayList<HttpTask> pendingTasks = new ArrayList<>();

    public HttpExecutorImpl() {
        httpClient = new RequestClient();
        final HttpClientConfig config = new HttpClientConfig();
        // Timeouts in milliseconds: 60 s to read, 20 s to connect.
        config.setReadTimeout(60000L);
        config.setConnectTimeout(20000L);
        httpClient.setConfig(config);
        int cpuNums = Runtime.getRuntime().availableProcessors();
        SNSLog.debug("cpuNums:" + cpuNums);
        // One thread per available core, never fewer than one, so separate execute() batches run
        // in parallel while each batch stays sequential.
        executor = Executors.newFixedThreadPool(Math.max(cpuNums, 1));
    }

    /**
     * Double-checked locking over the volatile field, so only one instance and one thread pool are
     * created.
     */
    public static HttpExecutorImpl getInstance() {
        if (instance == null) {
            synchronized (HttpExecutorImpl.class) {
                if (instance == null) {
                    instance = new HttpExecutorImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public void execute(final HttpCallback callback, final HttpRequest... requests) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpExecutorImpl.this.executeTasks(callback, requests);
            }
        });
    }

    @Override
    public void executeSync(final HttpCallback callback, final HttpRequest... requests) {
        HttpExecutorImpl.this.executeTasks(callback, requests);
    }

    /**
     * Never throws: on an exception statusCode stays 0, body stays "" and the exception is kept
     * for onError.
     */
    public final RequestResult doRequest(net.http.HttpRequest request) {
        RequestResult restult = new RequestResult();
        try {
            HttpResponse response = httpClient.execute(request);
            restult.statusCode = response.getCode();
            restult.body = response.getBodyString();
        } catch (Exception e) {
            restult.exception = e;
            SNSLog.error(e.toString());
        }

        return restult;
    }

    /**
     * True as soon as any value is a File, which switches fillParams to the file/string-only path.
     */
    public final boolean hasFileParam(HashMap<String, Object> params) {
        Set<String> paramsSet = params.keySet();
        for (String key : paramsSet) {
            if (params.get(key) instanceof File) {
                return true;
            }
        }
        return false;
    }

    public class RequestResult {
        public int statusCode;
        public Exception exception;
        public String body;

        public RequestResult() {
            // An empty default body lets a failed request be recognised by the empty-body test in
            // executeTasks.
            body = "";
        }

    }

    /**
     * An empty batch only logs and returns, so no callback method is called.
     */
    public final void executeTasks(final HttpCallback callback, final HttpRequest... requests) {
        int paramsNums = requests.length;
        if (paramsNums <= 0) {
            SNSLog.error("Http Params error!");
            return;
        }

        for (int i = 0, length = paramsNums; i < length; i++) {
            final HttpRequest request = requests[i];
            // Requests with an empty URL are skipped with a log and no callback, and do not stop
            // the batch or onStart.
            if (TextUtils.isEmpty(request.url)) {
                SNSLog.error("request url is empty!");
                continue;
            }

            SNSLog.debug("request url=" + request.url);

            final long startTime = System.currentTimeMillis();

            net.http.HttpRequest httpRequest = new net.http.HttpRequest();
            httpRequest.setUrl(request.url);

            // Progress is reported only for requests that carry parameters; requests without them
            // get no listener.
            if (request.params != null) {
                final int finalI = i;
                final int finalLength = length;

                httpRequest.setProgressListener(new ProgressListener() {
                    public int lastProgress = -1;

                    @Override
                    public void onProgress(long totalBytesSent, long totalBytesExpectedToSend) {
                        // Each request owns a 1/n slice of 0-100: with n=2, request i=1 at 50%
                        // sent gives 0.5*1*100 + 0.5*50 = 75.
                        int progressInt = (int) (1.0 / finalLength * finalI * 100.0 + 1.0 / finalLength * ((int) (totalBytesSent * 100.0 / totalBytesExpectedToSend)));
                        // Only changed values are reported, so repeated byte callbacks at the same
                        // percentage produce one onProgress call.
                        if (progressInt != lastProgress) {
                            if (callback != null) {
                                callback.onProgress(request.url, startTime, progressInt);
                            }
                            lastProgress = progressInt;
                        }
                    }

                });

                // 添加参数，并且处理是否包含文件的参数问题
                httpRequest = fillParams(httpRequest, request, callback);
            }

            // The task is matched by object identity in pendingTasks, so this exact instance must
            // be used for removal.
            HttpTask task = new HttpTask(startTime, request.url, httpRequest);
            // Recreates the list if it was set to null, since the synchronized blocks below need a
            // non-null lock object.
            if (pendingTasks == null) {
                pendingTasks = new ArrayList<HttpTask>();
            }

            synchronized (pendingTasks) {
                pendingTasks.add(task);
                if (callback != null) {
                    callback.onQueued(request.url, startTime);
                }
            }

            RequestResult result = doRequest(httpRequest);

            // Failure means not HTTP 200 and an empty body; e.g. a 404 with an HTML body still
            // goes to onResponse, and a 200 with empty body does too.
            if (result.statusCode != HttpURLConnection.HTTP_OK && TextUtils.isEmpty(result.body)) {
                if (pendingTasks != null) {
                    synchronized (pendingTasks) {
                        // onError fires only if the task is still pending; either way the batch
                        // stops here and onStart is not called.
                        if (pendingTasks.contains(task)) {
                            SNSLog.debug("httpTasks.contains(task)");
                            pendingTasks.remove(task);
                            if (callback != null) {
                                callback.onError(request.url, startTime, result.statusCode, result.exception);
                            }
                        } else {
                            SNSLog.debug("httpTasks no contains(task)");
                        }
                    }
                }
                return;
            }

            synchronized (pendingTasks) {
                pendingTasks.remove(task);
            }

            if (callback != null) {
                // Returning false from onResponse ends the batch and skips onStart; true continues
                // to the next request.
                if (!callback.onResponse(request.url, startTime, result.body)) {
                    return;
                }
            }

            // Multi-request batches pause one second after every request, including the last one
            // before onStart; an interrupt is logged and the loop goes on.
            if (paramsNums > 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    SNSLog.error(e.toString());
                }
            }

        }

        // Reached only when no request failed and no onResponse returned false, so onStart here
        // signals batch completion.
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * With any File present, only File and String values are sent and other types are dropped.
     * Otherwise every value is sent as toString(), so values on that path must be non-null.
     */
    public final net.http.HttpRequest fillParams(net.http.HttpRequest httpRequest, HttpRequest request, HttpCallback callback) {
        if (request.params != null) {
            if (this.hasFileParam(request.params)) {
                Set<String> paramsSet = request.params.keySet();
                for (String key : paramsSet) {
                    Object value = request.params.get(key);
                    if (value != null) {
                        if (value instanceof File) {
                            httpRequest.addFile(key, (File) value);
                        } else if (value instanceof String) {
                            httpRequest.addParam(key, (String) value);
                        }
                    }
                }
            } else {
                HashMap<String, Object> params = request.params;
                if (params != null) {
                    Set<String> keySet = params.keySet();
                    for (String key : keySet) {
                        httpRequest.addParam(key, params.get(key).toString());
                    }
                }
            }
        }
        return httpRequest;
    }

}
