package apm.upload;

import android.content.Context;

import app.upload.task.UploadItem;
import com.renvozo.library.optimus.apm.File.UploadResultCache;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

import apm.upload.http.HttpExecutor;

/**
 * The APM client: it sends logs of a type (a JSON or bytes, with files) to the APM collector.
 * ApmInstanceBuilder builds the uploader (ApmUploader); the latest instance's ApmContext is what
 * the APM cache reads through getContext().
 */
public abstract class ApmInstance {
    private static volatile ApmContext current;

    public ApmContext apmContext;
    public HttpExecutor httpExecutor;
    public String defaultLogType;
    public boolean debugMode;
    /** JSON reports (the director's performance data) carry no files, so a packet without files is sent. */
    public boolean allowEmptyUpload = true;
    public UploadResultCache resultCache;

    public static ApmContext getContext() {
        return current;
    }

    public Context getAppContext() {
        return apmContext == null ? null : apmContext.getApplicationContext();
    }

    public void setDefaultLogType(String logType) {
        defaultLogType = logType;
    }

    public void setAllowEmptyUpload(boolean allow) {
        allowEmptyUpload = allow;
    }

    /** The result cache of the file uploads (a file sent once is not sent again). */
    public void initPuffClient(Context context, boolean debug) {
        resultCache = new UploadResultCache(context);
    }

    /** Sends the bodies that failed before and were kept. */
    public abstract void retryCachedUploads();

    public abstract void upload(String logType, byte[] data, List<UploadItem> files, UploadCallback callback);

    public abstract UploadResponse uploadSync(String logType, byte[] data, List<UploadItem> files, UploadCallback callback);

    /** A JSON log: its text is the data. */
    @SuppressWarnings("unchecked")
    public void upload(String logType, JSONObject json, List<?> files, Object callback) {
        upload(logType, json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8),
                (List<UploadItem>) files, callback instanceof UploadCallback ? (UploadCallback) callback : null);
    }

    public static class ApmInstanceBuilder {
        public final Context context;
        public ApmConfig config;
        public HttpExecutor executor;
        public ApmContext.Listener listener;
        public String logType;

        public ApmInstanceBuilder(Context app) {
            context = app;
        }

        public ApmInstance build() {
            ApmUploader uploader = new ApmUploader(context, this);
            current = uploader.apmContext;
            return uploader;
        }
    }
}
