/*
 * Lazily builds one process-wide Cronet engine with QUIC on and HTTP/2 off. It caches on disk
 * under the external cache directory when that directory can be created, and in memory otherwise.
 * getEngine uses double-checked locking on the class, so the volatile engine and logHandler fields
 * are set together inside the lock, and shutdown3 clears both under the same lock.
 * attachLogHandler copies buffered log lines into upload statistics, and isQuicErrorCode treats a
 * response status as a QUIC failure by numeric range.
 */
package app.net.quic;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.puff.Puff;

import lib.mobile.puff.PuffInitializer;
import app.upload.service.UploadStatistics;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.chromium.base.annotations.CalledByNative;
import org.chromium.net.CronetEngine;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.impl.LogMessageHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class CronetHolder {


    public static volatile CronetEngine engine;
    public static volatile LogBuffer logHandler;

    /**
     * Builds the experimental-options JSON with one "QUIC" object holding three 10-second
     * timeouts, the connection options and a config persistence flag. On a JSONException the trace
     * is printed and whatever was put so far is returned, which may be just "{}".
     */
    public static String quicOptionsJson() {
        JSONObject options = new JSONObject();
        JSONObject QUIC = new JSONObject();

        try {
            QUIC.put("idle_connection_timeout_seconds", 10L)
                    .put("max_time_before_crypto_handshake_seconds", 10L)
                    .put("max_idle_time_before_crypto_handshake_seconds", 10L)
                    .put("connection_options", "TBBR")
                    .put("client_connection_options", "TBBR")
                    .put("store_server_configs_in_properties", true)
            ;
            options.putOpt("QUIC", QUIC);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return options.toString();
    }


    @CalledByNative
    public static CronetEngine getEngine() {
        // The first check skips the lock once the engine exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an engine.
        if (engine == null) {
            synchronized (CronetHolder.class) {
                if (engine == null) {
                    ExperimentalCronetEngine.Builder builder = new ExperimentalCronetEngine.Builder(PuffInitializer.getContext());
                    String storagePath = getStoragePath();
                    // getStoragePath returns null both when there is no context and when the
                    // directory cannot be made, so this branch covers both cases.
                    if (TextUtils.isEmpty(storagePath)) {
                        // 默认 HTTP_CACHE_IN_MEMORY
                        int memoryCacheSize = 1 * 1024 * 1024 * 5;
                        // In-memory cache of 1 * 1024 * 1024 * 5 = 5,242,880 bytes.
                        builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_IN_MEMORY, memoryCacheSize);
                    } else {
                        // A disk cache needs a storage path, so the path is set before
                        // enableHttpCache with HTTP_CACHE_DISK; the size is 1 * 1024 * 1024 * 20 =
                        // 20,971,520 bytes.
                        builder.setStoragePath(storagePath);
                        int diskCacheSize = 1 * 1024 * 1024 * 20;
                        builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK, diskCacheSize);
                    }
                    engine = builder.setExperimentalOptions(quicOptionsJson())
                            .enableHttp2(false)
                            .enableQuic(true)
                            .build();


                    // The log buffer is created only together with a new engine, so
                    // attachLogHandler returns false until getEngine has run, and again after
                    // shutdown3.
                    logHandler = new LogBuffer();
                }
            }
        }

        return engine;
    }


    public static String getStoragePath() {
        Context context = PuffInitializer.getContext();
        if (null != context) {
            String cronetCacheDir = PuffInitializer.getContext().getExternalCacheDir() + File.separator + "cronet-cache";
            File cacheDir = new File(cronetCacheDir);
            // The directory is accepted if it already exists or mkdirs creates it; otherwise null
            // makes the caller fall back to memory caching.
            if (cacheDir.isDirectory() || cacheDir.mkdirs()) {
                return cronetCacheDir;
            }
        }


        return null;
    }

    public static boolean isQuicErrorCode(Puff.PuffResponse puffResponse) {
        int code = puffResponse.statusCode;
        // Both bounds are exclusive, so only -30001 down to -34999 count: -30500 is true, while
        // -30000 and -35000 are false.
        return code < -30000 && code > -35000;
    }


    /**
     * Buffer of Cronet log lines. msgLock is the buffer object itself, so drainMessages and any
     * code locking msgLock share one monitor.
     */
    public static class LogBuffer implements LogMessageHandler {
        public final List<String> msgBuffer = new LinkedList<>();
        public final Object msgLock = this;


        /**
         * Copies every buffered message into an array in insertion order and removes each one from
         * the list, so each message is returned by at most one call; an empty buffer yields an
         * empty array.
         */
        public String[] drainMessages() {
            String[] msgs;
            synchronized (this.msgLock) {
                msgs = new String[this.msgBuffer.size()];
                int i = 0;

                String m;
                // The update clause stores m only after the body has read and removed it, so i
                // advances once per message.
                for (Iterator iterator = this.msgBuffer.iterator(); iterator.hasNext(); msgs[i++] = m) {
                    m = (String) iterator.next();
                    iterator.remove();
                }

                return msgs;
            }
        }
    }

    /**
     * Hands the drained messages to the statistics object; returns false and leaves cronetLogs
     * untouched when no engine has been built.
     */
    public static boolean attachLogHandler(UploadStatistics statistics) {
        if (logHandler != null) {
            statistics.cronetLogs = logHandler.drainMessages();
            return true;
        }

        return false;
    }


    /**
     * Shuts the engine down and clears both fields under the class lock, so a later getEngine
     * builds a fresh engine and log buffer. An exception from shutdown is printed and swallowed,
     * leaving the fields unchanged.
     */
    public static void shutdown3() {
        if (null != engine) {
            try {
                synchronized (CronetHolder.class) {
                    getEngine().shutdown();
                    CronetHolder.engine = null;
                    CronetHolder.logHandler = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
