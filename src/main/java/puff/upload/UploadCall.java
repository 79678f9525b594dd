/*
 * One upload job, together with the state the interceptor chain reads and updates while running
 * it. execute(listener) stamps the start time, installs the listener behind a WrapCallback and
 * queues the call. A dispatcher thread later runs execute(), which checks the network and the
 * cancel flag, runs a fresh InterceptorChain over the client's interceptors, retries once after a
 * FileExistsException using cached tokens, and folds the outcome into the UploadStatistics record.
 * Interceptors step through the token list with currentResponse and nextResponse, and canRetry
 * compares attemptCount with the current server's limit.
 */
package puff.upload;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import app.net.quic.CronetHolder;
import app.puff.upload.interceptor.Interceptor;
import app.puff.upload.interceptor.InterceptorChain;
import app.puff.upload.log.Logger2;
import puff.upload.core.engine.uploader.Uploader;
import puff.upload.core.engine.form.permission.CancelState;
import app.upload.sdk.result.CanceledResult;
import app.upload.service.CallTracker;
import app.upload.service.StatsJsonMapper;
import app.upload.service.UploadManager;
import app.upload.service.UploadStatistics;
import app.puff.store.PuffTokenStore;
import app.puff.store.PuffTokenStore.TokenItem;
import lib.mobile.puff.PuffInitializer;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.error.FileExistsException;
import com.renvozo.puff.interceptor.PuffCommand;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 上传执行过程
 */
public class UploadCall implements Puff.PuffCall {
    public final PuffClient client;
    /**
     * Set only in the constructor, so it is never null and only its delegate changes; events
     * raised before a listener is attached reach no one.
     */
    public volatile WrapCallback callback;
    public final PuffBean bean;
    public volatile boolean canceled = false;

    /**
     * Candidate tokens, walked in order by responseIndex; currentResponse returns null once the
     * index passes the end.
     */
    public volatile Puff.PuffToken[] responses;
    public volatile int responseIndex = 0;
    /**
     * Counts FileExistsException retries within one execute() run and is reset to zero when that
     * run ends.
     */
    public int fileExistsRetries = 0;

    public final AtomicInteger attemptCount = new AtomicInteger(0);
    public volatile int callCount = 0;
    public Uploader session;

    public volatile UploadStatistics record;

    public UploadCall(PuffClient client, PuffBean bean) {
        this.client = client;
        this.bean = bean;
        this.callback = new WrapCallback(null);

        this.record = new UploadStatistics();
        this.record.filePath = bean.getFilePath();
        this.record.fileSize = bean.getFileSize();
        this.record.fileType = bean.getFileType().getTag();
        this.record.module = bean.getModule();

        final PuffConfig config = getClientConfig();
        // detailJson is created only when resume is enabled; otherwise UploadStatistics keeps its
        // own value.
        if (config.resumeEnabled) {
            record.detailJson = new JSONObject();
        }
    }

    /**
     * Commands are labeled module-type-command instead of by their path, while real uploads are
     * labeled by file path.
     */
    public String describe() {
        String path = bean.getFilePath();
        return bean instanceof PuffCommand ? bean.getModule()
            + "-" + bean.getFileType() + "-command" : path;
    }

    /**
     * Asynchronous entry point: it only records the start time and the listener, and the upload
     * itself happens when the dispatcher calls execute() on its own thread.
     */
    @Override
    public void execute(Puff.PuffListener callback) {
        this.record.startTime = System.currentTimeMillis();
        this.attachCallback(callback);
        client.enqueue(this);
    }

    public synchronized void resetCount() {
        this.callCount = 0;
    }

    @Override
    public void cancel() {
        Logger2.debug("业务方触发取消 当前的 上传任务！");
        this.canceled = true;
    }

    public synchronized void clearResponses() {
        this.responses = new Puff.PuffToken[0];
        this.responseIndex = 0;
    }

    public Pair<Puff.PuffResponse, UploadStatistics> execute() {
        Logger2.debug("PuffCall execute start ... ");
        if (this.callback != null) {
            this.callback.onFileComplete(getBean());
        }
        // A startTime of -1 is treated as unset and stamped now.
        if (this.record.startTime == -1) {
            this.record.startTime = System.currentTimeMillis();
        }

        Puff.PuffResponse response = null;
        final String nettype = CancelState.getNetworkType(PuffInitializer.getContext(), "4G");
        Logger2.debug("network type=" + nettype);
        // With no network the call ends at once with error code -1. No interceptor runs and the
        // cancel flag is not checked; the record gets the error text and a result.
        if (nettype.equals("NoNetwork")) {
            Puff.PuffError error = new Puff.PuffError("pullCall", "Network Unavailable!", -1);
            response = new Puff.PuffResponse(error);
            UploadStatistics record = this.getRecord();
            record.errorMessage = "Network Unavailable!";
            record.setResult(response, CallTracker.serverNameOf(this));
            UploadStatistics stats = getRecord();
            return new Pair<>(response, stats);
        }
        this.getRecord().networkType = nettype;
        if (!isCanceled()) {
            final List<Interceptor> interceptors = client.copyInterceptors();
            boolean newSlice = false;
            // The loop repeats only after a handled FileExistsException. Trace: on the first
            // exception, with fileExistsRetries 0 and newSlice false, cached tokens are loaded,
            // retries becomes 1 and newSlice becomes true. If the second pass throws again,
            // newSlice is true, so the loop breaks with response still null, which later becomes
            // error -20003.
            do {
                InterceptorChain chain = new InterceptorChain(interceptors, this);
                try {
                    response = chain.proceed(this);
                    newSlice = false;
                } catch (FileExistsException e) {
                    // 只重试一次
                    if (newSlice || fileExistsRetries >= 1) {
                        this.getRecord().addNote(new TraceNote("PuffCall.execute() 终止循环 1: FileExistsException 且不满足重试条件"));
                        break;
                    }
                    // Tokens are reloaded for the call the chain reports, looked up by its module,
                    // file type and extension and honoring bypassCache. When the store has no
                    // entry, the token list is set to null.
                    UploadCall fileTokenCall = chain.getCall();
                    if (fileTokenCall == null
                            || fileTokenCall.getConfig() == null
                            || fileTokenCall.getBean() == null) {
                        this.getRecord().addNote(new TraceNote("PuffCall.execute() 终止循环 1: FileExistsException 且不满足重试条件"));
                        break;
                    }
                    PuffBean bean = fileTokenCall.getBean();
                    TokenItem item = PuffTokenStore.getInstance().findValidToken(bean.getModule(),
                        bean.getFileType(), bean.getFileExtension(), fileTokenCall.getConfig().bypassCache);
                    Puff.PuffToken[] useTokens = item != null ? item.tokens : null;
                    fileTokenCall.setResponses(useTokens);
                    fileExistsRetries++;
                    newSlice = true;
                    this.getRecord().addNote(new TraceNote("FileExistsException()"));
                } catch (Throwable e) {
                    Logger2.error(e);
                    Puff.PuffError error = new Puff.PuffError("PuffCall", e.getMessage(), -20003);
                    response = new Puff.PuffResponse(error);
                    break;
                }
            } while (newSlice);

        } else {
            // A call canceled before it starts gets the canceled result. The record's server name
            // comes from the current token, or is the text "null" when there is no token.
            Logger2.debugf("检查到任务处于取消状态![%s]", describe());
            response = CanceledResult.create();
            String server = currentResponse() != null && currentResponse().server != null
                ? currentResponse().server.name : "null";
            getRecord().setResult(response, server);
        }
        fileExistsRetries = 0;
        // A chain that finishes without a response, including every FileExistsException break, is
        // reported as error -20003.
        if (response == null) {
            Puff.PuffError error = new Puff.PuffError("PuffCall",
                "Response == null when chain end, maybe some interceptors do not return response!",
                -20003);
            response = new Puff.PuffResponse(error);
        }
        Logger2.debugf("【%s】上传任务执行完毕! 执行结果: %s", describe(), response);
        record.endTime = System.currentTimeMillis();

        // The response's error message is appended to any earlier record message with no
        // separator, so "A" and "B" give "AB". An empty response message leaves the record
        // unchanged.
        if (response.error != null) {
            String err = this.record.errorMessage;
            String msg = response.error.message;
            if (!TextUtils.isEmpty(msg)) {
                if (!TextUtils.isEmpty(err)) {
                    err += msg;
                } else {
                    err = msg;
                }
                this.record.errorMessage = err;
            }
        }

        // Hook that receives the final response; it does nothing in this class.
        onResult(response);
        UploadStatistics record = getRecord();
        return new Pair<>(response, record);
    }

    public void onResult(Puff.PuffResponse response) {
    }

    public Puff.PuffListener getCallback() {
        return this.callback;
    }

    public synchronized Puff.PuffToken currentResponse() {
        if (responses == null || responses.length <= responseIndex) {
            return null;
        }
        return responses[responseIndex];
    }

    public synchronized int getCallCount() {
        return callCount;
    }

    @Nullable
    public PuffConfig getConfig() {
        PuffClient client = getClient();
        return client != null ? client.getConfig() : null;
    }

    public PuffBean getBean() {
        return bean;
    }

    public PuffConfig getClientConfig() {
        return client.getConfig();
    }

    public PuffClient getClient() {
        return client;
    }

    public Uploader getSession() {
        return session;
    }

    public int getAttemptCount() {
        return attemptCount.get();
    }

    public UploadStatistics getRecord() {
        return record;
    }

    public synchronized int getResponseIndex() {
        return responseIndex;
    }

    public synchronized Puff.PuffToken[] getResponses() {
        return responses;
    }

    public synchronized void incrementCallCount() {
        this.callCount++;
    }

    public void incrementAttemptCount() {
        this.attemptCount.addAndGet(1);
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    /**
     * 只会做"次数"限制，不会获取时间限制
     *
     * @return 可用就返回true，也可理解为"无限制"
     */
    public boolean canRetry() {
        // Uses the current token's server limit, or 1 when there is no token or server. Retrying
        // is refused only once attemptCount exceeds the limit: with a limit of 2, counts 0 to 2
        // allow a retry and 3 does not.
        Puff.PuffToken response = currentResponse();
        int attemptLimitCount = 1;
        if (response != null && response.server != null) {
            attemptLimitCount = response.server.getMaxRetryTimes();
        }
        if (attemptCount.get() > attemptLimitCount) {
            return false;
        }
        return true;
    }

    /**
     * 重置callCount和session，切换到下一个token
     *
     * @return null or PuffToken
     */
    public synchronized Puff.PuffToken nextResponse() {
        // Moving to the next token resets the per-token call count and drops the uploader session,
        // so the next token starts fresh. Past the last token this returns null: with two tokens,
        // index 1 moves to index 2 and gives null.
        this.callCount = 0;
        this.setSession(null);
        responseIndex++;
        return this.currentResponse();
    }

    public void attachCallback(Puff.PuffListener callback) {
        // The listener goes into the existing wrapper, and the record is pointed at that wrapper;
        // CallRunnable sets the record's callback back to null after the response.
        this.callback.setDelegate(callback);
        record.setCallback(this.callback);
    }

    public void setSession(Uploader session) {
        this.session = session;
    }

    public synchronized void setResponses(Puff.PuffToken[] responses) {
        // Clearing first resets responseIndex to 0, so a new token list is always read from its
        // start. The array is copied, so later changes to the caller's array do not reach this
        // call, and null stays null.
        clearResponses();
        this.responses = responses == null ? null : Arrays.copyOf(responses, responses.length);
    }

    /**
     * Wraps the caller's listener. onStart, onUpdate and onResponse add statistics work that runs
     * even without a listener, and each method reads delegate once into a local so a concurrent
     * setDelegate cannot null it between the check and the call.
     */
    public class WrapCallback implements Puff.PuffListener {
        public Puff.PuffListener delegate;

        public WrapCallback(Puff.PuffListener callback) {
            setDelegate(callback);
        }

        @Override
        public void onStart(UploadStatistics record) {
            PuffConfig config = getClientConfig();
            // Failures in the statistics upload are logged and swallowed, so the listener is still
            // notified.
            if (config.parallelEnabled) {
                try {
                    UploadManager.getSharedInstance().uploadJson(StatsJsonMapper.toJson(record));
                } catch (Throwable ex) {
                    Logger2.error("PuffApmStatistics quicUpload error, igonre");
                }
            }

            final Puff.PuffListener listener = this.delegate;
            if (listener != null) {
                listener.onStart(record);
            }
        }

        @Override
        public void onFileComplete(PuffBean bean) {
            final Puff.PuffListener listener = this.delegate;
            if (listener != null) {
                listener.onFileComplete(bean);
            }
        }

        @Override
        public void onUpdate(String addr, long sent, double percent) {
            UploadCall call = UploadCall.this;
            // Sent bytes are recorded before forwarding, so the record keeps the latest count even
            // without a listener.
            recordOf(call).sentBytes = sent;

            final Puff.PuffListener listener = this.delegate;
            if (listener != null) {
                listener.onUpdate(addr, sent, percent);
            }
        }

        @Override
        public void onProgress(int percent) {
            final Puff.PuffListener listener = this.delegate;
            if (listener != null) {
                listener.onProgress(percent);
            }
        }

        /**
         * 代理结果
         *
         * @param response Puff response
         * @param record   UploadStatistics
         */
        @Override
        public void onResponse(Puff.PuffResponse response, UploadStatistics record) {
            final Puff.PuffListener listener = this.delegate;
            PuffConfig config = getClientConfig();
            if (config.parallelEnabled) {
                try {
                    Logger2.debug("PuffApmStatistics auto upload");
                    UploadManager.getSharedInstance().uploadJson(StatsJsonMapper.toJson(record));
                } catch (Throwable ex) {
                    Logger2.error("PuffApmStatistics upload error, igonre");
                }
            }
            // The Cronet log attachment and the trace note happen only when a listener exists.
            // When the Cronet class is not in the app, the lookup throws, the exception is caught,
            // and the attachment is skipped.
            if (listener != null) {
                try {
                    Class.forName("org.chromium.net.CronetEngine");
                    CronetHolder.attachLogHandler(record);
                } catch (Exception e) {
                    Logger2.debug("WrapCallback.onComplete() find cronet class fail.");
                }
                if (record != null) {
                    if (response != null) {
                        record.addNote(
                            new TraceNote("WrapCallback.onComplete(isSuccess:" + response.isSuccessful()
                                + "," + System.currentTimeMillis() + ")"));
                    } else {
                        record.addNote(new TraceNote("WrapCallback.onComplete(respond is null)"));
                    }
                }
                listener.onResponse(response, record);
            }
        }

        public void setDelegate(Puff.PuffListener delegate) {
            this.delegate = delegate;
        }
    }

    public static UploadStatistics recordOf(UploadCall call) {
        return call.record;
    }
}
