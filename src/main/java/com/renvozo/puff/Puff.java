/*
 * Defines the public upload API: a factory for the client, abstract operations for making upload
 * beans, options and calls, and the value types passed between them. Callers build a Puff with
 * newPuff, create a PuffBean for a file, then run a PuffCall whose PuffListener reports start,
 * progress, per-file completion and the final PuffResponse. PuffServer holds one endpoint's URLs
 * and tuning limits, PuffToken pairs a server with the credentials for a file, and PuffError and
 * PuffResponse carry the outcome.
 */
package com.renvozo.puff;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.upload.service.UploadStatistics;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import puff.upload.PuffClient;
import app.puff.upload.interceptor.Interceptor;
import app.puff.upload.log.Logger2;
import app.puff.store.S3Credentials;
import g.p.s.p.cache.CacheStore;
import g.p.s.p.cache.KeyGenerator;

public abstract class Puff {

    /**
     * Builds a default config; creating the Builder also runs PuffInitializer with the given
     * Context.
     */
    public static Puff newPuff(Context app) {
        return new PuffClient(new PuffConfig.Builder(app).build());
    }

    public static Puff newPuff(PuffConfig puffConfig) {
        return new PuffClient(puffConfig);
    }

    public abstract void preloadTokens(String module, PuffFileType mediaType, String accessUrl);

    public abstract PuffBean newPuffBean(String module, String filePath);

    public abstract PuffBean newPuffBean(String module, String filePath, PuffFileType mediaType);

    public abstract PuffOption newPuffOption();

    public abstract PuffCall newCall(PuffBean puffBean);

    public abstract void cancelAll();

    public abstract List<Interceptor> copyInterceptors();

    public interface PuffCall {

        void execute(PuffListener listener);

        void cancel();

    }

    public interface PuffListener {

        /**
         * Marked to be called on a worker thread, so an implementation must post any UI work to
         * the main thread.
         */
        @WorkerThread
        void onProgress(int progress);

        void onUpdate(String uploadRegionPath, long uploadedSize, double progress);

        void onStart(UploadStatistics statistics);

        void onResponse(PuffResponse puffResponse, UploadStatistics statistics);

        void onFileComplete(PuffBean serviceBean);
    }

    /**
     * One upload endpoint: URLs fixed at construction plus mutable sizes, timeouts and
     * concurrency. Serializers that honour transient leave out cacheStore, keyGenerator and
     * serverUrls, so these must be set again after such a round trip.
     */
    public static class PuffServer {

        public final String name;
        public final String quicUrl;
        public final String url;
        public final String backupUrl;
        public final String alias;

        public String host;
        public transient CacheStore cacheStore;
        public transient KeyGenerator keyGenerator;
        public HashMap<String, String> headers;
        public transient PuffUrlDeque<String> serverUrls;

        /**
         * Defaults are 256 KiB chunks, a 512 KiB threshold, 5 s connect and 30 s write timeouts;
         * the setters fall back to these same values for zero or negative input.
         */
        public long chunkSize = 256 * 1024;
        public long thresholdSize = 512 * 1024;
        public long connectTimeoutMillis = 5000;
        public long writeTimeoutMillis = 30000;
        public int concurrentCount = 4;
        public int maxRetryTimes = 1;

        public PuffServer(String name, String quicUrl, String url, String backupUrl, String alias) {
            this.name = name;
            this.quicUrl = quicUrl;
            this.url = url;
            this.backupUrl = backupUrl;
            this.alias = alias;
        }

        /**
         * Builds the URL retry order as one round per allowed retry, in a deque sized for two URLs
         * a round. Each round appends the QUIC URL when wanted and present, then the main URL, and
         * the backup only when fewer than two were added. Example: needQuic true, all URLs set,
         * defMaxRetries 2 gives quic, url, quic, url; with no QUIC URL it gives url, backup, url,
         * backup.
         */
        public void initServerUrls(boolean needQuic, int defMaxRetries) {
            // Values below 1 are raised to 1, so at least one round is always built.
            defMaxRetries = defMaxRetries < 1 ? 1 : defMaxRetries;
            this.serverUrls = new PuffUrlDeque<>(defMaxRetries * 2);
            for (int i = 0; i < defMaxRetries; i++) {
                // 确认优先尝试QUIC
                int count = 0;
                // add and offer both append at the tail of an ArrayDeque, so order follows the
                // order of these checks.
                if (needQuic && !TextUtils.isEmpty(quicUrl)) {
                    count++;
                    serverUrls.add(quicUrl);
                }
                if (!TextUtils.isEmpty(url)) {
                    count++;
                    serverUrls.offer(url);
                }
                if (count < 2 && !TextUtils.isEmpty(backupUrl)) {
                    serverUrls.offer(backupUrl);
                }
            }
            Logger2.log("init serverUrlStack " + defMaxRetries + " " + serverUrls.size());
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setCacheStore(CacheStore cacheStore) {
            this.cacheStore = cacheStore;
        }

        public void setKeyGenerator(KeyGenerator keyGenerator) {
            this.keyGenerator = keyGenerator;
        }

        public void setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
        }

        public void setTrackingFlag(boolean trackingFlag) {

        }

        public void setTag(String tag) {

        }

        public void setRetryInterval(long retryInterval) {

        }

        public void setSizes(long chunkSize, long thresholdSize, long maxChunkSize) {
            this.chunkSize = chunkSize > 0 ? chunkSize : 256 * 1024;
            this.thresholdSize = thresholdSize > 0 ? thresholdSize : 512 * 1024;
        }

        public void setTimeouts(long connectTimeoutMillis, long writeTimeoutMillis) {
            this.connectTimeoutMillis = (connectTimeoutMillis > 0 ? connectTimeoutMillis : 5000);
            this.writeTimeoutMillis = (writeTimeoutMillis > 0 ? writeTimeoutMillis : 30000);
        }

        public void setConcurrentCount(int concurrentCount) {
            this.concurrentCount = (concurrentCount > 0 ? concurrentCount : 4);
        }

        public String getHost() {
            return host;
        }

        public KeyGenerator getKeyGenerator() {
            return keyGenerator;
        }

        public CacheStore getCacheStore() {
            return cacheStore;
        }

        public long getChunkSize() {
            return chunkSize;
        }

        public long getMaxChunkSize() {
            return 4 * 1024 * 1024;
        }

        public long getConnectTimeoutMillis() {
            return connectTimeoutMillis;
        }

        /**
         * Changes the field as it reads: a count of 0 or less is raised to 1 only when a backup
         * URL exists; with no backup it is returned unchanged.
         */
        public int getMaxRetryTimes() {
            if (maxRetryTimes <= 0 && !TextUtils.isEmpty(backupUrl)) {
                maxRetryTimes = 1;
            }
            return maxRetryTimes;
        }

        public long getThresholdSize() {
            return thresholdSize;
        }

        public long getWriteTimeoutMillis() {
            return writeTimeoutMillis;
        }

        /**
         * Clamps at read time, so a value below 1 written straight to the public field still
         * yields 1.
         */
        public int getConcurrentCount() {
            return Math.max(1, concurrentCount);
        }

        /**
         * A server without a QUIC URL never matches, even when the argument is null too.
         */
        public boolean matchesQuicUrl(String quicUrl) {
            return this.quicUrl != null && this.quicUrl.equals(quicUrl);
        }

        @Override
        public String toString() {
            return "Server{" +
                    "url='" + url + '\'' +
                    ", quicUrl='" + quicUrl + '\'' +
                    ", backupUrl='" + backupUrl + '\'' +
                    ", name='" + name + '\'' +

                    ", chunkSize=" + chunkSize +
                    ", thresholdSize=" + thresholdSize +
                    ", connectTimeoutMillis=" + connectTimeoutMillis +
                    ", writeTimeoutMillis=" + writeTimeoutMillis +
                    ", maxRetryTimes=" + maxRetryTimes +
                    '}';
        }

    }

    public static class PuffError {

        public String step;
        public String subStep;
        public String message;
        public int code;
        public boolean rescueMe = true;

        public PuffError() {
        }

        /**
         * Logs the error as soon as it is built; the no-argument constructor does not log.
         */
        public PuffError(String step, String message, int code) {
            super();
            this.step = step;
            this.message = message;
            this.code = code;
            Logger2.logError("OnError " + this);
        }

        @Override
        public String toString() {
            return "Error{" +
                    "step='" + step + '\'' +
                    ", sub_step='" + (TextUtils.isEmpty(subStep)?"none":subStep) + '\'' +
                    ", message='" + message + '\'' +
                    ", code=" + code +
                    ", rescueMe=" + rescueMe +
                    '}';
        }
    }

    public static class PuffToken {

        public PuffServer server;
        public String token;
        public String key;
        public S3Credentials credentials;
        public String accessUrl;
        public long expireTimeMillis;
        public String region;

        @Override
        public String toString() {
            return "Token{" +
                    "token='" + token + '\'' +
                    ", key='" + key + '\'' +
                    ", credentials=" + credentials +
                    ", accessUrl=" + accessUrl +
                    ", expireTimeMillis=" + expireTimeMillis +
                    ", server=" + server +
                    '}';
        }
    }

    public static class PuffResponse {

        public final int statusCode;
        @Nullable public final PuffError error;
        public String requestId;
        public JSONObject response;
        /**
         * Starts as an empty map, so a fresh response has no null headers.
         */
        public HashMap<String, List<String>> headers = new HashMap<>();

        public PuffResponse(int statusCode, JSONObject response) {
            this.statusCode = statusCode;
            this.response = response;
            this.error = null;
        }

        /**
         * The status code is taken from the error's code, so the error must not be null.
         */
        public PuffResponse(PuffError error) {
            this.error = error;
            this.statusCode = error.code;
            this.response = null;
        }

        /**
         * Success needs all three: status 200 or 201, no error, and a body; for example a 200 with
         * a null response still fails.
         */
        public boolean isSuccessful() {
            return (statusCode == HttpURLConnection.HTTP_CREATED
                    || statusCode == HttpURLConnection.HTTP_OK)
                    && error == null && response != null;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "statusCode=" + statusCode +
                    ", error=" + error +
                    ", requestId='" + requestId + '\'' +
                    ", response=" + response +
                    ", headers=" + headers +
                    '}';
        }
    }
}
