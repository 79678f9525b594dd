/*
 * Uploads a single analytics case event and, when it cannot be delivered, stores it in the local
 * event database. run and call follow the same path: check the shared context, collect device
 * info, serialize the event with DataAssembler into a static cache under sCacheLock, encode it
 * with RequestEncoder, POST it to the server URL, and accept only a body of exactly "T". Delivery
 * failures go to saveToDatabase, an empty encoding gives -2, and any exception gives -1. The
 * outcome is kept in resultCode, which call also returns; the cache, the sequence counter and the
 * optional shared assembler and encoder are common to all tasks.
 */
package app.datafinder;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.datafinder.SoloHandler;

import analytics.location.event.cases.CaseConfig;
import analytics.dau.RequestEncoder;
import analytics.network.HttpClient2;
import analytics.network.http.HttpResponse;
import analytics.permission.PermissionUtils;
import app.device.info.AppInfoUtils;
import app.device.info.JsonBuilder;
import app.device.info.RandomUtil;
import datafinder.log.DataFinderLog;
import deviceinfo.helper.EventDeviceInfoHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Case 上报类：post 失败时，数据落地到数据库。
 * */
public final class SoloUploadTask implements SoloHandler, Runnable {

    /**
     * Values: 0 while running, 1 delivered, 2 stored after a failure, -6 insert gave no row, -1
     * exception, -2 empty encoding, -3 context not ready, or the fallback code passed to
     * saveToDatabase when storing throws. Volatile so that a thread polling getResultCode sees the
     * latest write.
     */
    public volatile int resultCode;

    /**
     * Without a map, parameters come from the case's own params through buildParams. The creation
     * time is captured at construction, not at upload.
     */
    public SoloUploadTask(final CloudRequest externalCase) {
        this.uploadCase = externalCase;
        presetParams = null;
        paramsMap = null;
        createTime = System.currentTimeMillis();
    }

    /**
     * A non-empty map is passed to the assembler as key/value pairs and is turned into JSON by
     * buildParams when the event is stored.
     */
    public SoloUploadTask(CloudRequest externalCase, final Map<String, String> paramMap) {
        this.uploadCase = externalCase;
        presetParams = null;
        paramsMap = paramMap;
        createTime = System.currentTimeMillis();
    }


    /**
     * Same path as call, but the outcome is only left in resultCode.
     */
    @Override
    public void run() {
        resultCode = 0;
        DataFinderContext instance = DataFinderContext.INSTANCE;
        final Application application = DataFinderContext.application;
        // Both the initialized flag and the static application are required; otherwise the task
        // returns -3 without touching the database.
        if (!instance.isInitialized() || application == null) {
            DataFinderLog.instance.error("SoloUploadThread", "fatal error, context not init!");
            resultCode = -3;
            return;
        }
        // Shared static instances are used when set; otherwise new ones are built for each run,
        // and the DataAssembler constructor then recomputes the signature hash and resolution.
        DataAssembler dataAssembler = assembler == null ? new DataAssembler(0L, instance) : assembler;
        RequestEncoder requestEncoder = dataSecurity == null ? new RequestEncoder(instance) : dataSecurity;

        try {
            // Without permission nothing is sent, and the stored device-info copy is used instead
            // of collecting it.
            if (!PermissionUtils.hasPermission(instance, "SoloUploadThread")) {
                resultCode = saveToDatabase(application, -4,
                        buildParams(), EventDbUtil.getDeviceInfo(application));
                return;
            }

            JsonBuilder.Builder deviceInfoJson = null;
            // Only the main-process branch adds sdk_version and session_id; the stored copy is
            // used as read.
            if (AppInfoUtils.isMainProcess(application)) {
                // main process collects device info directly, other processes read it from the database
                deviceInfoJson = JsonBuilder.with(EventDeviceInfoHelper.getDeviceInfoJson());
                deviceInfoJson.put("sdk_version", "1.3.0-beta-10");
                deviceInfoJson.put("session_id", SessionInfo.sessionId);
            } else {
                deviceInfoJson = JsonBuilder.fromString(EventDbUtil.getDeviceInfo(application));
            }
            // The string is built only when there is no map. With a map it stays null here, and
            // the failure paths below call buildParams to get the map as JSON.
            String params = paramsMap == null || paramsMap.isEmpty() ? buildParams() : null;
            // The lock guards the static stream, the array and sequenceNumber, which every task
            // shares. Encoding also happens before unlocking, because it reads sCacheByteArray,
            // which another task could overwrite or replace.
            final Lock cacheLock = sCacheLock;
            cacheLock.lock();
            byte[] result;
            try {
                int dataLen;
                try {
                    // sequenceNumber is post-incremented, so the first event assembled in a
                    // process carries 0.
                    dataLen = dataAssembler.assemble(sCacheStream, sCacheByteArray, uploadCase.mName, createTime,
                            uploadCase.mType, uploadCase.mSource, params, paramsMap,
                            RandomUtil.nextRandom(), sequenceNumber++, deviceInfoJson);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // On overflow the stream still holds the record, so the array is replaced by
                    // one sized exactly to fit and framed the same way assemble does. E.g. a
                    // 600000-byte record gives a 600006-byte array, which stays the shared cache
                    // for later tasks; it is never shrunk.
                    dataLen = sCacheStream.size() + 4 + 2;
                    sCacheByteArray = new byte[dataLen];
                    ByteBuffer buffer = ByteBuffer.wrap(sCacheByteArray, 0, dataLen);
                    buffer.putShort((short) 1);
                    buffer.putInt(sCacheStream.size());
                    buffer.put(sCacheStream.toByteArray());
                }
                if (dataLen > 0) {
                    DataFinderLog.instance.info("SoloUploadThread", "SoloDF want upload data len:" + dataLen);
                }
                result = requestEncoder.encode(sCacheByteArray, 0, dataLen);
            } finally {
                cacheLock.unlock();
            }

            // An empty encoding is not saved to the database.
            if (result.length == 0) {
                resultCode = -2;
                return;
            }

            DataFinderLog dataFinderLog = DataFinderLog.instance;
            // The detailed message is built only at DEBUG level or lower, which skips the extra
            // buildParams call otherwise.
            if (dataFinderLog.getLevel() <= Log.DEBUG) {
                dataFinderLog.debug("SoloUploadThread", "case name=" + uploadCase.mName
                        + " type=" + uploadCase.mType
                        + " source=" + uploadCase.mSource
                        + " duration=" + uploadCase.mDuration
                        + " flag=" + uploadCase.mFlag
                        + " params=" + buildParams()
                        + " deviceInfo=" + deviceInfoJson);
                dataFinderLog.debug("SoloUploadThread", "Post: request data len:" + result.length);
            }

            final String spec = DataFinderContext.INSTANCE.getServerUrl();
            HttpResponse response = HttpClient2.getInstance(DataFinderContext.testMode).post(spec, result);
            // Any unsuccessful response or error code 3 stores the event; -4 is only the code used
            // if storing throws.
            if (!response.isSuccessful() || response.getErrorCode() == 3) {
                dataFinderLog.error("SoloUploadThread", "Post: connect timeout");
                resultCode = saveToDatabase(application, -4, (params == null ? buildParams() : params), deviceInfoJson.toString());
                return;
            }
            // 5xx error and socket read timeout, save to DB.
            if (response.getStatusCode() / 100 == 5 || response.getErrorCode() == 4) {
                dataFinderLog.error("SoloUploadThread", "Post: 5xx or read timeout");
                resultCode = saveToDatabase(application, -4, (params == null ? buildParams() : params), deviceInfoJson.toString());
                return;
            }
            byte[] responseBody = response.getBody();
            // A response that passed the checks above but has no body is still treated as a
            // failure and stored.
            if (responseBody == null || responseBody.length == 0) {
                dataFinderLog.error("SoloUploadThread", "Post: http response data is null or empty. http-code:" + response.getStatusCode());
                resultCode = saveToDatabase(application, -4, (params == null ? buildParams() : params), deviceInfoJson.toString());
                return;
            }

            String responseText = new String(responseBody, StandardCharsets.UTF_8);
            dataFinderLog.infoFormat("SoloUploadThread", "Post: http response code:%s result:%s", response.getStatusCode(), responseText);

            // 服务器需返回 T
            if (!TextUtils.equals(responseText, "T")) {
                resultCode = saveToDatabase(application, -5,
                        (params == null ? buildParams() : params), deviceInfoJson.toString());
                return;
            }

            // The only assignment of 1: delivery confirmed by the server.
            resultCode = 1;
        } catch (Throwable th) {
            DataFinderLog.instance.errorFormat("SoloUploadThread", "", th);
            resultCode = -1;
        }
    }

    /** 上报失败,数据落地数据库 */
    public final int saveToDatabase(Context context, int result, String params, String deviceInfo) {
        // Returns 2 when insertEvent gives a positive row id and -6 otherwise. The caller's result
        // code is returned only if building the row or inserting throws. resultCode is set as
        // well, so run and call see the same value.
        try {
            ContentValues cv = new ContentValues();
            cv.put("event_id", uploadCase.mName);
            cv.put("event_type", uploadCase.mType);
            cv.put("event_source", uploadCase.mSource);
            cv.put("time", createTime);
            cv.put("duration", uploadCase.mDuration);
            cv.put("params", params);
            // A null device-info string is stored as an empty string, while params is stored as
            // given, possibly null.
            cv.put("device_info",deviceInfo == null ? "" :deviceInfo);
            cv.put("event_priority", 1);
            cv.put("event_persistent", 0);
            long insert = EventDbUtil.insertEvent(context, cv);
            resultCode = insert > 0 ?  2 :  -6;
        } catch (Throwable t) {
            DataFinderLog.instance.error("SoloUploadThread", String.valueOf(t));
            resultCode = result;
        }
        return resultCode;
    }

    /**
     * Order: presetParams, then a non-empty paramsMap as a JSON object ("" if conversion throws), then the
     * case's own params. Case params that are null or have an empty key or value are skipped; e.g.
     * a=1 and b="" give {"a":"1"}.
     */
    public final String buildParams() {
        if (presetParams != null) {
            return presetParams;
        }
        if (paramsMap != null && !paramsMap.isEmpty()) {
            String params = "";
            try {
                params = new JSONObject(paramsMap).toString();
            } catch (Throwable t) {
                DataFinderLog.instance.error("SoloUploadThread", String.valueOf(t));
            }
            return params;
        }
        JsonBuilder.Builder builder = JsonBuilder.with(new JSONObject());
        CaseConfig.CaseParam[] caseParams = uploadCase.mParams;
        if (caseParams.length != 0) {
            for (CaseConfig.CaseParam caseParam : caseParams) {
                if (caseParam == null || TextUtils.isEmpty(caseParam.key) || TextUtils.isEmpty(caseParam.value)) {
                    continue;
                }
                builder.put(caseParam.key, caseParam.value);
            }
        }
        return builder.get().toString();
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Same path as run, but it returns the code. Its early returns pass on the saveToDatabase
     * result, which that method also stores in resultCode.
     */
    @Override
    public int call() {
        resultCode = 0;
        DataFinderContext instance = DataFinderContext.INSTANCE;
        final Application application = DataFinderContext.application;
        if (!instance.isInitialized() || application == null) {
            DataFinderLog.instance.error("SoloUploadThread", "fatal error, context not init!");
            resultCode = -3;
            return resultCode;
        }
        // Shared static instances are used when set; otherwise new ones are built for each call.
        DataAssembler dataAssembler = assembler == null ? new DataAssembler(0L, instance) : assembler;
        RequestEncoder requestEncoder = dataSecurity == null ? new RequestEncoder(instance) : dataSecurity;

        try {
            if (!PermissionUtils.hasPermission(instance, "SoloUploadThread")) {
                return saveToDatabase(application, -4,
                        buildParams(), EventDbUtil.getDeviceInfo(application));
            }

            JsonBuilder.Builder deviceInfoJson = null;
            if (AppInfoUtils.isMainProcess(application)) {
                // main process collects device info directly, other processes read it from the database
                deviceInfoJson = JsonBuilder.with(EventDeviceInfoHelper.getDeviceInfoJson());
                deviceInfoJson.put("sdk_version", "1.3.0-beta-10");
                deviceInfoJson.put("session_id", SessionInfo.sessionId);
            } else {
                deviceInfoJson = JsonBuilder.fromString(EventDbUtil.getDeviceInfo(application));
            }
            String params = paramsMap == null || paramsMap.isEmpty() ? buildParams() : null;
            // Same locking rule as in run: stream, array and counter are shared by all tasks.
            final Lock writeLock = sCacheLock;
            writeLock.lock();
            byte[] result;
            try {
                int dataLen;
                try {
                    dataLen = dataAssembler.assemble(sCacheStream, sCacheByteArray, uploadCase.mName, createTime,
                            uploadCase.mType, uploadCase.mSource, params, paramsMap,
                            RandomUtil.nextRandom(), sequenceNumber++, deviceInfoJson);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Overflow handling matches run: exact-size replacement array with the same
                    // six-byte header.
                    dataLen = sCacheStream.size() + 4 + 2;
                    sCacheByteArray = new byte[dataLen];
                    ByteBuffer buffer = ByteBuffer.wrap(sCacheByteArray, 0, dataLen);
                    buffer.putShort((short) 1);
                    buffer.putInt(sCacheStream.size());
                    buffer.put(sCacheStream.toByteArray());
                }
                if (dataLen > 0) {
                    DataFinderLog.instance.info("SoloUploadThread", "SoloDF want upload data len:" + dataLen);
                }
                // Encoding stays inside the lock because it reads the shared array.
                result = requestEncoder.encode(sCacheByteArray, 0, dataLen);
            } finally {
                writeLock.unlock();
            }

            // An empty encoding returns -2 without storing the event.
            if (result.length == 0) {
                resultCode = -2;
                return resultCode;
            }

            DataFinderLog dataFinderLog = DataFinderLog.instance;
            if (dataFinderLog.getLevel() <= Log.DEBUG) {
                dataFinderLog.debug("SoloUploadThread", "case name=" + uploadCase.mName
                        + " type=" + uploadCase.mType
                        + " source=" + uploadCase.mSource
                        + " duration=" + uploadCase.mDuration
                        + " flag=" + uploadCase.mFlag
                        + " params=" + buildParams()
                        + " deviceInfo=" + deviceInfoJson);
                dataFinderLog.debug("SoloUploadThread", "Post: request data len:" + result.length);
            }

            final String spec = DataFinderContext.INSTANCE.getServerUrl();
            HttpResponse response = HttpClient2.getInstance(DataFinderContext.testMode).post(spec, result);
            // Failure handling from here on matches run; each branch returns the value of
            // saveToDatabase.
            if (!response.isSuccessful() || response.getErrorCode() == 3) {
                dataFinderLog.error("SoloUploadThread", "Post: connect timeout");
                return saveToDatabase(application, -4, (params == null ? buildParams() : params), deviceInfoJson.toString());
            }
            // 5xx error and socket read timeout, save to DB.
            if (response.getStatusCode() / 100 == 5 || response.getErrorCode() == 4) {
                dataFinderLog.error("SoloUploadThread", "Post: 5xx or read timeout");
                return saveToDatabase(application, -4, (params == null ? buildParams() : params), deviceInfoJson.toString());
            }
            byte[] responseBody = response.getBody();
            if (responseBody == null || responseBody.length == 0) {
                dataFinderLog.error("SoloUploadThread", "Post: http response data is null or empty. http-code:" + response.getStatusCode());
                return saveToDatabase(application, -4, (params == null ? buildParams() : params), deviceInfoJson.toString());
            }

            String responseText = new String(responseBody, StandardCharsets.UTF_8);
            dataFinderLog.infoFormat("SoloUploadThread", "Post: http response code:%s result:%s", response.getStatusCode(), responseText);

            // 服务器需返回 T
            if (!TextUtils.equals(responseText, "T")) {
                return saveToDatabase(application, -5,
                        (params == null ? buildParams() : params), deviceInfoJson.toString());
            }

            resultCode = 1;
        } catch (Throwable th) {
            DataFinderLog.instance.errorFormat("SoloUploadThread", "", th);
            resultCode = -1;
        }

        return resultCode;
    }


    /**
     * Supplies the name, type, source, duration, flag and own params used for both upload and
     * storage.
     */
    public final CloudRequest uploadCase;
    public final String presetParams;
    public final Map<String, String> paramsMap;
    /**
     * Set once at construction; sent as the event time and stored in the time column.
     */
    public final long createTime;

    /**
     * Changed only while sCacheLock is held.
     */
    public static long sequenceNumber;
    /**
     * When set elsewhere, used by every task instead of building a new instance per upload.
     */
    public static DataAssembler assembler;
    public static RequestEncoder dataSecurity;

    public static final ReentrantLock sCacheLock = new ReentrantLock();
    /**
     * Starts at 512 KiB and is replaced by a larger array when a framed record does not fit.
     */
    public static byte[] sCacheByteArray = new byte[524288]; //缓存byte=512K
    /**
     * The stream's initial capacity matches the array, but the stream can grow past it, which is
     * what triggers the overflow path.
     */
    public static ByteArrayOutputStream sCacheStream = new ByteArrayOutputStream(sCacheByteArray.length);

}
