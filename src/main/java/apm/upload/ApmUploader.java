/*
 * Sends APM log payloads, with optional attached files, to a collector and caches failed payloads
 * for a later retry. The constructor fills in a default config and HTTP executor, then builds the
 * device packet that every request body is made from. upload and uploadSync wrap each request in
 * an UploadTask, whose runUpload checks cancellation, GDPR and filter rules, compresses and
 * uploads files, and then hands over to afterUpload, which builds the body and posts it. A failed
 * body is stored in CacheStore, and retryCachedUploads replays each stored entry through a
 * CachedUploadTask, using pendingUploads to block overlapping retries.
 */
package apm.upload;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import app.apm.cache.CacheStore;
import puff.upload.PuffClient;
import app.upload.task.LogUploader;
import app.upload.task.UploadItem;
import apm.upload.http.DefaultHttpExecutor;
import apm.upload.http.puff.PuffClientFactory;
import apm.upload.util.ApmExecutor;
import apm.upload.util.FileCompressor;
import app.log.Logger2;
import g.p.g.u.a.payload.UploadPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ApmUploader extends ApmInstance {
    public final UploadPacket deviceInfo;

    /**
     * Counts the cached-entry tasks started by retryCachedUploads that have not yet reported
     * completion; any value above zero makes the next retry return early.
     */
    public AtomicInteger pendingUploads = new AtomicInteger(0);

    public ApmUploader(Context context, ApmInstanceBuilder builder) {
        // The casts to Application below rely on the application context being the Application
        // instance.
        Context appContext = context.getApplicationContext();
        // A caller-supplied config wins; only a missing one is replaced by defaults, and it is
        // written back to the builder so the later reads below see the same object.
        if (builder.config == null) {
            builder.config = ApmConfigs.defaultConfig((Application)appContext);
        }
        httpExecutor = builder.executor == null ? new DefaultHttpExecutor() : builder.executor;
        apmContext = new ApmContext((Application)appContext, builder.config);
        apmContext.setListener(builder.listener);
        // Keys and version are read from the config chosen above, so this must run after the
        // default is filled in.
        deviceInfo = new UploadPacket(builder.config.getAppKey(), builder.config.getSecretKey(),
                (short)builder.config.getVersion(), builder.config.getPublicKey());

        setDefaultLogType(builder.logType);
        initPuffClient(appContext, debugMode);
        setAllowEmptyUpload(allowEmptyUpload);
        if (Logger2.isDebug()) {
            Logger2.log("ApmImpl init() call and akey=" + builder.config.getAppKey());
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void retryCachedUploads() {
        // Skips the whole batch while any task from an earlier batch is still open, so the same
        // entries are not replayed concurrently.
        if (pendingUploads.get() > 0) {
            //退出之前还未完成的任务
            Logger2.log("activeCached upload retry waiting..");
            return;
        }

        List<CacheStore.CacheEntry> uploads = CacheStore.getInstance().getAll();
        if (uploads != null && uploads.size() > 0) {
            Logger2.log(String.format("cache upload size = %d", uploads.size()));

            // The counter is set to the batch size before any task is scheduled; with three
            // entries it goes 3, 2, 1, 0 as each task completes, and only at 0 can the next retry
            // run.
            pendingUploads.set(uploads.size());
            for (final CacheStore.CacheEntry entry : uploads) {
                // Per-task guard, so a callback that reports completion more than once still
                // decrements the shared counter only once.
                final AtomicBoolean completed = new AtomicBoolean(false);
                UploadTask task = new CachedUploadTask(new UploadSession(), entry,
                    new UploadCallback() {
                        @Override
                        public void onComplete(boolean success, UploadResponse response) {
                            if (completed.compareAndSet(false, true)) {
                                pendingUploads.decrementAndGet();
                            }
                            Logger2.log(String.format("cache upload onComplete: success[%s], logType = %s", success, entry.tag));
                        }

                        @Override
                        public void onFileUploadComplete(int fileSize, int successSize) {

                        }

                        @Override
                        public void onFilesReady(List<UploadItem> files) {

                        }

                        @Override
                        public void onStart() {
                            Logger2.log(String.format("cache upload onStart; logType = %s", entry.tag));
                        }
                    });
                // Tasks run on ApmExecutor threads, so this method returns before any upload
                // finishes.
                ApmExecutor.execute(task);
            }
        }
    }

    @Override
    public void upload(String logType, byte[] data, List<UploadItem> files, UploadCallback callback) {
        // A null payload becomes an empty byte array, so the task's buildBody gets a non-null
        // array.
        if (data == null) {
            data = "".getBytes();
        }

        // Returns at once; results arrive only through the callback.
        ApmExecutor.execute(new UploadTask(new UploadSession(), logType, data, files, callback));
    }

    @Override
    public UploadResponse uploadSync(String logType, byte[] data, List<UploadItem> files, UploadCallback callback) {
        if (data == null) {
            data = "".getBytes();
        }

        UploadTask uploadTask = new UploadTask(new UploadSession(), logType, data, files, callback);
        // Runs the whole task on the calling thread, so the call blocks through compression, file
        // upload and the HTTP post.
        uploadTask.run();
        // Can be null when run caught a Throwable before response was assigned, or when the
        // session was canceled between attachSource and the file upload, since that path assigns
        // nothing.
        return uploadTask.response;
    }
    
    public String getLogType() {
        // A null or empty default log type falls back to "apm"; this value, not the task's
        // logType, labels the LogUploader.
        if (TextUtils.isEmpty(defaultLogType)) {
            return "apm";
        } else {
            return defaultLogType;
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public static long timestamp(long now) {
        return now;
    }

    public class UploadTask implements Runnable {
        public String logType;
        public byte[] fileBytes;
        public UploadSession session;
        public List<UploadItem> files;
        public UploadCallback callback;
        public CacheStore responseCache;
        public UploadResponse response;
        /**
         * Set once afterUpload passes its cancel check; a second afterUpload call on the same task
         * returns a canceled response instead of posting again.
         */
        public boolean finished = false;

        public UploadTask(UploadSession session, String logType,
            byte[] fileBytes, List<UploadItem> files, UploadCallback callback) {
            this.session = session;
            this.logType = logType;
            this.fileBytes = fileBytes;
            this.files = files;
            responseCache = CacheStore.getInstance();
            this.callback = callback;
        }

        public UploadResponse afterUpload(ArrayList<JSONObject> fileList, UploadSession uploadSession) {
            timestamp(System.currentTimeMillis());
            if (Logger2.isDebug()) {
                Logger2.log("apm afterUpload start...");
            }

            // Both an earlier afterUpload on this task and a session cancel end here, with a
            // canceled response that still carries the session's exceptions and any file results.
            if (finished || uploadSession.isCanceled()) {
                UploadResponse sessionResponse = UploadResponses.canceled();
                sessionResponse.setExceptions(uploadSession.getExceptions());
                sessionResponse.setFileUploadResult(fileList);
                if (Logger2.isDebug()) {
                    Logger2.log("apm canceled. 2");
                }
                if (callback != null) {
                    callback.onComplete(false, sessionResponse);
                }
                return sessionResponse;

            }
            finished = true;
            // Reports how many attached files got an upload result: three files with two result
            // objects gives onFileUploadComplete(3, 2), and a null fileList counts as 0.
            if (files != null && callback != null) {
                int fileSize = files.size();
                int successSize = fileList == null ? 0 : fileList.size();
                if (Logger2.isDebug()) {
                    Logger2.log("apm onUploadFileComplete fileSize=" + fileSize + " successCount=" + successSize);
                }
                callback.onFileUploadComplete(fileSize, successSize);
            }
            // Unless empty uploads are allowed, a body with no file results is not sent and the
            // task fails with an error text; this includes the no-files path, which passes null.
            if (!allowEmptyUpload && (fileList == null || fileList.isEmpty())) {
                UploadResponse response = new UploadResponse();
                response.setExceptions(uploadSession.getExceptions());
                String msg = "upload without file : false";
                response.setErrorInfo(msg);
                if (Logger2.isDebug()) {
                    Logger2.log("apm onComplete, " + response.getErrorMessage());
                }
                if (callback != null) {
                    callback.onComplete(false, response);
                }
                return response;
            }
            // prepare gets the same file results before the body is built and posted.
            httpExecutor.prepare(fileList);
            byte[] body = buildBody(fileList);
            HttpUploader httpUploader = new HttpUploader(httpExecutor);
            UploadResponse response = httpUploader.send(
                apmContext
                , uploadSession
                , body
                , fileList
                , callback
            );
            // Runs after every post, successful or not; the cached subclass overrides it to clear
            // or keep its entry instead of adding a new one.
            cacheOnFailure(response, body);
            if (Logger2.isDebug()) {
                Logger2.log("apm afterUpload end...");
            }
            return response;
        }

        public void runUpload() {
            if (Logger2.isDebug()) {
                Logger2.log("apm start. " + Integer.toHexString(this.hashCode()));
            }
            // onStart always comes first, even when the task is canceled right afterwards.
            if (callback != null) {
                callback.onStart();
            }
            // Early exits come in this order: session cancel, GDPR restriction, then the filter
            // rule for this logType; each reports onComplete(false) and skips all network work.
            if (session.isCanceled()) {
                if (Logger2.isDebug()) {
                    Logger2.log("apm canceled. 0");
                }
                response = UploadResponses.canceled();
                if (callback != null) {
                    callback.onComplete(false, response);
                }
                return;
            }
            if (apmContext.isGdprRestricted()) {
                if (Logger2.isDebug()) {
                    Logger2.log("apm isGDPR. canceled. 1");
                }
                response = UploadResponses.canceledByGdpr();
                if (callback != null) {
                    callback.onComplete(false, response);
                }
                return;
            }

            if (SoundManager.shouldFilter(apmContext, logType)) {
                response = UploadResponses.canceledByFilter();
                if (callback != null) {
                    callback.onComplete(false, response);
                }
                return;
            }
            // Without files the payload is posted directly, skipping compression and the file
            // upload.
            if (files == null || files.size() == 0) {
                response = afterUpload(null, session);
            } else {
                if (Logger2.isDebug()) {
                    Logger2.log("apm file compress start... filesize=" + files.size());
                }
                //压缩文件
                List<File> compressFiles = FileCompressor.compress(files, false, session);
                if (session.isCanceled()) {
                    response = UploadResponses.canceled();
                    if (compressFiles != null) {
                        for (File file : compressFiles) {
                            file.delete();
                        }
                    }
                    if (callback != null) {
                        callback.onComplete(false, response);
                    }
                    return;
                }
                // onFilesReady receives the caller's UploadItem list, not the compressed files.
                if (callback != null) {
                    callback.onFilesReady(files);
                }
                LogUploader logUploader = new LogUploader(files, ApmUploader.this.getLogType());

                if (Logger2.isDebug()) {
                    Logger2.log("apm file mid 01...");
                }
                // The LogUploader is linked to the session before the cancel check below.
                session.attachSource(logUploader);
                if (Logger2.isDebug()) {
                    Logger2.log("apm file mid 02...");
                }
                if (!session.isCanceled()) {
                    ApmContext context = getContext();
                    ArrayList<JSONObject> fileList = null;
                    PuffClient puffClient = PuffClientFactory.create(getAppContext(), context.getPuffConfig());
                    // Each file goes through a PuffClient built from the context's puff config,
                    // and the returned JSON objects describe the uploaded files that go into the
                    // body.
                    fileList = logUploader.upload(puffClient, context, resultCache, debugMode
                            , session.getExceptions());
                    session.reset();
                    if (Logger2.isDebug()) {
                        Logger2.log("apm file mid 03...");
                    }
                    response = afterUpload(fileList, session);
                    if (Logger2.isDebug()) {
                        Logger2.log("apm file mid 04...");
                    }
                }

                //清理文件
                if (compressFiles != null) {
                    // Temporary compressed files are removed after the post, and also when the
                    // session was canceled before the file upload.
                    for (int i = 0; i < compressFiles.size(); i++) {
                        File file = compressFiles.get(i);
                        file.delete();
                        if (Logger2.isDebug()) {
                            Logger2.log("apm file delete " + file.getPath());
                        }
                    }
                }
            }
            if (Logger2.isDebug()) {
                Logger2.log("apm run() end. " + Integer.toHexString(hashCode()));
            }
        }

        /**
         * The body combines device info, the current time, the log type, the raw payload and the
         * file results; the time is read when the body is built, so a cached body keeps the time
         * of its first attempt.
         */
        public byte[] buildBody(ArrayList<JSONObject> fileList) {
            //构建data部分byte[]
            return deviceInfo.buildOnceData(apmContext
                    , System.currentTimeMillis()
                    , logType
                    , fileBytes
                    , fileList);
        }

        public void cacheOnFailure(UploadResponse response, byte[] body) {
            // Only a failed, non-null response is cached, and only when the context enables
            // caching; the body is stored under logType so a later retry resends it unchanged.
            if (getContext().isCacheEnabled() && response != null && !response.isSuccess()) {
                Logger2.log("upload failed! cache for next upload, logType=" + logType);
                responseCache.put(logType, body);
            }
        }

        @Override
        public void run() {
            // The worker thread gets an "apm_" prefix for the task's duration, and finally
            // restores its old name even when the task fails.
            String oldThreadName = Thread.currentThread().getName();
            try {
                Thread.currentThread().setName("apm_" + oldThreadName);
                runUpload();
            } catch (Throwable e) {
                Logger2.logError("doRun", e);
                // Only cached tasks report a thrown error through onComplete, which lets
                // retryCachedUploads release its pendingUploads count; plain tasks only log the
                // error.
                if (this instanceof CachedUploadTask && callback != null) {
                    UploadResponse failed = new UploadResponse();
                    failed.setErrorInfo(String.valueOf(e));
                    callback.onComplete(false, failed);
                }
            } finally {
                Thread.currentThread().setName(oldThreadName);
            }
        }
    }

    /**
     * Replays one stored body; it has no payload or files, so runUpload takes the no-files path
     * into afterUpload.
     */
    public class CachedUploadTask extends UploadTask {
         public CacheStore.CacheEntry uploadItem;

         public CachedUploadTask(UploadSession session, CacheStore.CacheEntry uploadItem,
                UploadCallback callback) {
            // The entry's tag becomes the log type, so the GDPR and filter checks apply to it as
            // they do to a fresh upload.
            super(session, uploadItem.tag, null, null, callback);
            this.uploadItem = uploadItem;
        }

        @Override
        public byte[] buildBody(ArrayList<JSONObject> fileList) {
            // Resends the stored bytes as they were built on the first attempt, ignoring fileList.
            return uploadItem.data;
        }

        @Override
        public void cacheOnFailure(UploadResponse response, byte[] body) {
            // A failed replay leaves the entry in the store and adds no copy; only a success
            // removes it. The isCacheEnabled check of the parent is not applied here.
            if (response == null || !response.isSuccess()) {
                return;
            }
            CacheStore.getInstance().remove(uploadItem);
        }

    }
}
