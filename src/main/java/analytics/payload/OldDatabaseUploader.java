/*
 * Uploads whatever is left in the local AnalyticsSdk.db once and then deletes the file. upload()
 * opens the database only if it exists and holds sessions, and checks that network use and
 * collection are allowed. It then serializes and encodes the payload and posts it through the
 * configured NetworkClient. The OldDbUploadComplete preference is set when there is nothing to
 * upload, when the server answers with body T, or after three failed answers, and the file is
 * deleted in the last two cases.
 */
package analytics.payload;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.control.TeemoContext;
import analytics.reporting.TeemoLogger;
import app.device.info.HarmonyUtils;
import app.device.info.IdGenerator;
import app.device.network.NetworkClient;
import analytics.location.prefs.PreferenceStore;

import java.io.IOException;
import java.net.HttpURLConnection;

public class OldDatabaseUploader {
    public UploadConfig config;

    public OldDatabaseUploader(UploadConfig config) {
        this.config = config;
    }

    public static void logMessage(String message) {
        TeemoLogger.debug("MigrateDBUploader", message);
    }

    /**
     * Reads the flag written by markUploadComplete and recordUploadError, and returns false until
     * one of them sets it.
     */
    public static boolean isOldDbUploadComplete(PreferenceStore store) {
        return store.getPreferences().getBoolean("OldDbUploadComplete", false);
    }

    /**
     * Returns null when AnalyticsSdk.db is missing, checking first because opening the helper
     * would otherwise create an empty database. Opening a file stored at another version runs
     * onUpgrade or onDowngrade before the count. A file with no t_session rows is closed and
     * deleted, and null is returned.
     */
    public final AnalyticsDatabaseHelper openOldDatabase() {
        Context context = config.getContext();

        if (!context.getDatabasePath("AnalyticsSdk.db").exists()) { //db文件不存在
            return null;
        }

        AnalyticsDatabaseHelper helper = new AnalyticsDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        long result = DatabaseUtils.queryNumEntries(db, "t_session");
        if (result <= 0) { //没有会话数据
            helper.close();
            context.deleteDatabase("AnalyticsSdk.db");
            return null;
        }

        return helper;
    }

    /**
     * Returns null when the INTERNET permission is missing, uploading is disabled or IdGenerator
     * disallows collection; upload() then sends nothing and leaves the completion flag unchanged.
     * synchronized keeps concurrent calls on one uploader from reading the database at once.
     */
    public final synchronized UploadPayload buildDataEntity(AnalyticsDatabaseHelper helper) {
        Context context = config.getContext();

        if (!HarmonyUtils.hasPermission(context, android.Manifest.permission.INTERNET)) { //无互联网权限
            return null;
        }

        if (!config.isUploadEnabled()) {
            return null;
        }

        if (!IdGenerator.isCollectionAllowed(context)) {
            return null;
        }

        return helper.queryDataEntity(config);
    }

    public final void postData(@NonNull UploadPayload data, AnalyticsDatabaseHelper helper) {
        // 读取接口参数
        UploadConfig config = this.config;
        TeemoContext app = TeemoContext.getInstance();
        if (null == app) {
            return;
        }

        String appkey = config.getAppKey();
        String sdkVersion = config.getSdkVersion();
        // The cast keeps only the low 16 bits, so a type of 65536, for example, becomes 0 and is
        // rejected by the check below.
        short sdkTypeV = (short) config.getSdkType();
        String gUuid = config.getGuuid();
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(sdkVersion)
                || TextUtils.isEmpty(gUuid)
                || sdkTypeV == 0) {
            return;
        }

        // A failed serialize leaves payload null, so the null check below handles both failure
        // paths the same way.
        byte[] payload = null;
        try {
            payload = data.serialize();
        } catch (IOException ignored) {
            logMessage("Failed to process avro data." );
        }

        if (null == payload) {
            logMessage("Failed to process avro data." );
            return;
        }

        byte[] body = PayloadEncoder.encode(appkey, sdkVersion, gUuid, sdkTypeV,
                9, payload);
        if (null == body) {
            logMessage("Failed to process final data.");
            return;
        }

        String url = config.getUploadUrl();
        NetworkClient client = config.getNetworkClient();
        if (null == client) {
            logMessage("The networkClient is null please init the param");
            return;
        }
        // Only HTTP 200 is acted on. Any other code returns without touching the preferences or
        // the database, so the next upload() tries again.
        NetworkClient.HttpResponse response = client.post(url, body);
        int code = response.getCode();
        if (code == HttpURLConnection.HTTP_OK) {
            boolean needDelete = false;
            byte[] result = response.getBody();
            if (result != null) {
                // new String uses the platform default charset. Only the exact body T counts as
                // success, and anything else counts as one failed attempt.
                String resultStr = new String(result);
                logMessage("Post: http response code:" + code + " result:" + resultStr);
                PreferenceStore store = createSharedPrefs();
                if (TextUtils.equals("T", resultStr)) {
                    needDelete = true;
                    markUploadComplete(store);
                } else {
                    needDelete = recordUploadError(store);
                }
            } else {
                logMessage("Post: http response data is null. code:" + code);
                return;
            }

            if (!needDelete) {
                return;
            }

            // The helper is closed before deleteDatabase, so no open connection holds the file
            // being removed.
            helper.close();
            Context context = app.getContext();
            if (context.deleteDatabase("AnalyticsSdk.db")) {
                logMessage("Delete database:AnalyticsSdk.db");
            }
        }
    }

    public final PreferenceStore createSharedPrefs() {
        TeemoContext app = TeemoContext.getInstance();

        return new PreferenceStore(app);
    }

    public final void markUploadComplete(PreferenceStore store) {
        SharedPreferences.Editor editor = store.getPreferences().edit();
        editor.putBoolean("OldDbUploadComplete", true);
        editor.apply();
    }

    public void upload() {
        AnalyticsDatabaseHelper helper = openOldDatabase();
        if (null == helper) {
            logMessage("Don't upload old data, db is null.");
            // A missing database or one without sessions counts as finished, so the completion
            // flag is set even though nothing was sent.
            PreferenceStore store = createSharedPrefs();
            markUploadComplete(store);
            return;
        }

        UploadPayload entity = buildDataEntity(helper);
        if (null == entity) {
            logMessage("Build DataEntity is null");
            helper.close();
            return;
        }

        logMessage("Upload start");
        postData(entity, helper);
        // postData leaves the helper open on most of its paths; closing again is a no-op.
        helper.close();
        logMessage("Upload end");
    }

    /**
     * Counts failed answers in OldDbUploadErrorCount and returns true once the count reaches 3.
     * For example, a stored 2 becomes 3, the complete flag is set and postData deletes the
     * database. Below 3 the flag is written as false.
     */
    public final boolean recordUploadError(PreferenceStore store) {
        boolean disable = false;
        SharedPreferences pref = store.getPreferences();

        int errorCount = pref.getInt("OldDbUploadErrorCount", 0);
        errorCount++;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("OldDbUploadErrorCount", errorCount);
        if (errorCount >= 3) {
            disable = true;
            editor.putBoolean("OldDbUploadComplete", true);
        } else {
            disable = false;
            editor.putBoolean("OldDbUploadComplete", false);
        }
        editor.apply();

        return disable;
    }
}
