/*
 * Tracks whether the A/B feature is switched on, from a status JSON object. `updateStatus`
 * requests the status through the A/B API with an app key, falling back to the one stored by
 * `setAppKey`, and its callback caches the parsed JSON in memory and writes it to a file in the
 * app's files directory. `isEnabled` lazily loads that file on first use with double-checked
 * locking on the class monitor and the volatile cache, then reads the "status" entry, where 1
 * means enabled.
 */
package ab.testing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import ab.testing.util.FileIo;
import abtesting.ABTestingApi;
import abtesting.ABTestingCallback;
import app.control.TeemoContext;
import analytics.reporting.TeemoLogger;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AbStatusManager {
    public static final String logTag = "c";
    /**
     * Volatile so the unlocked null check in `isEnabled` sees a fully built object published by
     * another thread.
     */
    public static volatile JSONObject statusCache = null;
    public static String appKey = null;

    public static String getLogTag() {
        return logTag;
    }

    public static JSONObject cacheStatus(JSONObject status) {
        statusCache = status;
        return status;
    }

    public static void updateStatus(final Context context, String ak) {
        // An empty key argument falls back to the stored key; if both are empty nothing is
        // requested.
        if (TextUtils.isEmpty(ak)) {
            ak = appKey;
        }
        if (TextUtils.isEmpty(ak)) {
            TeemoLogger.error(logTag, "up ab status failure, ak null");
            return;
        }

        ABTestingCallback callback = new ABTestingCallback() {
            @Override
            public void onSuccess(Result2 response) {
                // An empty or missing body is only logged; the cached status and file stay as they
                // were.
                if (response == null || response.getData() == null || response.getData().length <= 0) {
                    TeemoLogger.error(getLogTag(), "can't get response code = " + (response != null ? response.getCode() : "null"));
                    return;
                }
                JSONObject data;
                try {
                    data = new JSONObject(new String(response.getData(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    TeemoLogger.error(getLogTag(), "response data exception!", e);
                    return;
                }

                // Locks the same monitor as the lazy load in `isEnabled`, so a response cannot
                // interleave with a first read of the file.
                synchronized (AbStatusManager.class) {
                    cacheStatus(data);
                }
                TeemoContext tc = TeemoContext.getInstance();
                if (tc == null) {
                    TeemoLogger.error(getLogTag(), "save status data failure tcontext null");
                    return;
                }
                // Takes the context from the shared context instance, not from the method
                // argument.
                Context context = tc.getContext();
                if (context != null) {
                    // The memory cache is already updated at this point, so it still takes effect
                    // when the file cannot be written.
                    FileIo.write(data.toString().getBytes(StandardCharsets.UTF_8), context.getFileStreamPath("teemo_ab_stz.dat"));
                    if (TeemoLogger.getLevel() <= Log.DEBUG) {
                        TeemoLogger.debug(getLogTag(), "status update:" + data.toString());
                    }
                } else {
                    TeemoLogger.error(getLogTag(), "save status data failure context null");
                }
            }

            @Override
            public void onError(Exception error) {
                TeemoLogger.error(getLogTag(), "", error);
            }
        };
        ABTestingApi.reportStatus(context, callback, false, ak);
    }

    public static void setAppKey(String appKey) {
        AbStatusManager.appKey = appKey;
    }

    @WorkerThread
    public static boolean isEnabled(Context context) {
        if (statusCache == null) {
            synchronized (AbStatusManager.class) {
                if (statusCache == null) {
                    if (context == null) {
                        return true;
                    }
                    try {
                        byte[] statusZip = FileIo.read(context.getFileStreamPath("teemo_ab_stz.dat"));
                        statusCache = statusZip != null ? new JSONObject(new String(statusZip, StandardCharsets.UTF_8)) : new JSONObject();
                    } catch (Exception e) {
                        TeemoLogger.error(logTag, "", e);
                        statusCache = new JSONObject();
                    }
                }
            }
        }
        // A missing "status" entry counts as enabled
        return statusCache.optInt("status", 1) == 1;
    }
}
