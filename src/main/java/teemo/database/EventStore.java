/*
 * Static gateway to the SDK's event content provider, whose authority is the app package plus a
 * fixed suffix, with paths for global params, events, sessions and event params. Global-param
 * writes first try the provider's static methods in-process, then fall back to a ContentResolver
 * call posted to the analytics executor. Switch state, permission state and bssid sit in static
 * fields set by their setters and are copied into each row built by buildValues. Most resolver
 * calls catch exceptions, log them and return 0, -1, null or an empty map instead of throwing.
 */
package teemo.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.sdk.db.EventContentProvider;

import analytics.executor.AnalyticsExecutor;
import lib.sdk.analytics.core.runtime.log.AnalyticsLogger;
import lib.sdk.analytics.core.runtime.control.AnalyticsContext;
import app.device.info.AppInfoUtils;
import app.device.info.FileUtils;
import app.device.info.JsonParser2;
import app.device.info.RandomUtil;
import app.device.model.EventInfo2;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class EventStore {
    /**
     * Set together with permissionState by setStates; written into events only when buildValues is
     * asked for common fields.
     */
    public static String switchState;
    public static String permissionState;
    /**
     * Placeholder for an unknown bssid. setBssid stores it for null or empty input, so the bssid
     * column is still written.
     */
    public static String bssid = " ";

    /**
     * 注册global表变化的监听
     *
     * @param context  context
     * @param observer observer
     */
    public static void registerObserver(@NonNull Context context, ContentObserver observer) {
        // A null observer is ignored. notifyForDescendants is false, so only changes to the
        // global-params URI itself are delivered.
        if (observer == null) {
            return;
        }
        context.getContentResolver()
                .registerContentObserver(getGlobalParamsUri(context), false, observer);
    }

    /**
     * 保存Bssid。长度为0表示获取不到Bssid，需要将这个字段置为" "。
     */
    public static void setBssid(String bssid) {
        EventStore.bssid = TextUtils.isEmpty(bssid) ? " " : bssid;
    }

    /**
     * 保存SwitchState和PermissionState
     */
    public static void setStates(String switchState, String permissionState) {
        EventStore.switchState = switchState;
        EventStore.permissionState = permissionState;
    }

    /**
     * 更新指定session的值
     *
     * @param context   context
     * @param sessionId sessionId
     * @param value     session's value
     * @return updateCount
     */
    public static int updateSessionValue(final @NonNull Context context,
                                         final long sessionId, String value) {
        final ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("session_value", value);
        try {
            // Matches rows by session_id and returns the count updated, or 0 when the resolver
            // throws.
            return contentResolver.update(getSessionsUri(context), values,
                    "session_id=?", new String[]{String.valueOf(sessionId)});
        } catch (Exception e) {
            AnalyticsLogger.error("EventStoreManager", e.toString());
            return 0;
        }
    }

    /**
     * 增加globalParams
     */
    public static void saveValues(final @NonNull Context context, boolean isMulti,
                                  ContentValues contentValue) {
        if (contentValue == null) {
            return;
        }

        AnalyticsContext analyticsContext = AnalyticsContext.getInstance();
        int result = -1;
        // The in-process call is tried only in a release build with a context. A result of -1,
        // including when the call is skipped, means not handled and leads to the posted resolver
        // update below.
        if (analyticsContext != null && analyticsContext.isReleaseBuild()) {
            result = EventContentProvider.putParams(contentValue, isMulti);
        }
        if (result > -1) {
            // Only single saves that changed rows notify listeners; multi saves notify nobody
            // here.
            if (!isMulti && result > 0) {
                notifyEventsChanged(context);
            }
            return;
        }
        final boolean saveMod = isMulti;
        AnalyticsExecutor.getInstance().post(() -> updateGlobalParams(context, contentValue, saveMod));
    }

    /**
     * Builds one events row, with empty strings left out by putString. app_start and app_end get
     * priority 1 and persistent 1, which deleteOldEvents never removes; every other event gets 0.
     * The event id must be non-null because equals is called on it. Switch and permission states
     * are added only with includeCommon; bssid is added whenever it is non-empty.
     */
    public static ContentValues buildValues(EventInfo2 eventInfo, boolean includeCommon) {
        ContentValues values = new ContentValues();
        putString(values, "event_id", eventInfo.getEventId());
        putInt(values, "event_type", eventInfo.getEventType());
        putInt(values, "event_source", eventInfo.getEventSource());
        putLong(values, "time", eventInfo.getTime());
        putLong(values, "duration", eventInfo.getDuration());
        putString(values, "params", eventInfo.getParams());
        putString(values, "device_info", eventInfo.getDeviceInfo());
        putInt(values, "event_priority", eventInfo.getEventId().equals("app_start") || eventInfo.getEventId().equals("app_end") ? 1 : 0);
        putInt(values, "event_persistent", eventInfo.getEventId().equals("app_start") || eventInfo.getEventId().equals("app_end") ? 1 : 0);
        if (includeCommon) {
            if (switchState != null) {
                putString(values, "switch_state", switchState);
            }
            if (permissionState != null) {
                putString(values, "permission_state", permissionState);
            }
        }
        if (bssid != null && bssid.length() > 0) {
            putString(values, "bssid", bssid);
        }
        return values;
    }

    public static Uri getParamsUri(Context context) {
        return getEventParamsUri(context);
    }

    public static void putInt(ContentValues values, String key, int value) {
        values.put(key, value);
    }

    public static void putLong(ContentValues values, String key, long value) {
        values.put(key, value);
    }

    public static void putString(ContentValues values, String key, String value) {
        // Null or empty values leave the column out of the row rather than storing an empty
        // string.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        values.put(key, value);
    }


    public static void updateGlobalParams(Context context, ContentValues contentValues,
                                          boolean isMulti) {
        try {
            // isMulti reaches the provider as the selection string "true" or "false". Listeners
            // are notified only for single updates that changed rows, and failures are only
            // logged.
            int result = context.getContentResolver()
                    .update(getGlobalParamsUri(context), contentValues, String.valueOf(isMulti), null);

            if (!isMulti && result > 0) {
                notifyEventsChanged(context);
            }
        } catch (final Exception e) {
            AnalyticsLogger.warning("EventStoreManager", "", e);
        }
    }

    /**
     * 保存globalParam
     */
    public static void saveGlobalParam(final @NonNull Context context, final String key, final String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        AnalyticsContext contextExtension = AnalyticsContext.getInstance();
        if (contextExtension != null) {
            boolean mainProcess;
            // How the main process is detected depends on whether C_RUNNING_APP_PROCESS is
            // allowed. Only in the main process is the direct update tried, and a result above -1
            // ends the call there.
            if (contextExtension.isControlAllowed(PrivacyControl.C_RUNNING_APP_PROCESS)) {
                mainProcess = AppInfoUtils.isMainProcess(context);
            } else {
                mainProcess = AppInfoUtils.checkProcess(context, false, false);
            }
            if (mainProcess) {
                if (EventContentProvider.updateEventParam(key, value) > -1) {
                    return;
                }
            }
        }

        // Otherwise the write goes through the resolver on the executor to the event-params URI,
        // with a null value stored as an empty string.
        AnalyticsExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(key, value == null ? "" : value);
                    context.getContentResolver().update(getParamsUri(context), contentValues, null, null);
                } catch (final Exception e) {
                    AnalyticsLogger.warning("EventStoreManager", "", e);
                }
            }
        });
    }

    public static Uri getGlobalParamsUri(@NonNull Context context) {
        // Every URI here shares this authority; only the final path segment differs.
        String authority = context.getPackageName() + ".analytics.EventDbProvider";
        return Uri.parse("content://" + authority + "/appglobalparams");
    }

    public static Uri getEventsUri(@NonNull Context context) {
        String authority = context.getPackageName() + ".analytics.EventDbProvider";
        return Uri.parse("content://" + authority + "/events");
    }

    /**
     * 删除events表的数据
     *
     * @param selection     where sentence
     * @param selectionArgs where values
     * @return delete count
     */
    public static int deleteEvents(final @NonNull Context context, String selection, String[] selectionArgs) {
        final ContentResolver contentResolver = context.getContentResolver();
        try {
            return contentResolver.delete(getEventsUri(context), selection, selectionArgs);
        } catch (final Exception e) {
            AnalyticsLogger.error("EventStoreManager", e.toString());
            return 0;
        }
    }

    /**
     * Returns null both when the resolver throws and when it returns null; the caller must close a
     * returned cursor.
     */
    public static Cursor queryEvents(final @NonNull Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final ContentResolver contentResolver = context.getContentResolver();
        try {
            return contentResolver.query(getEventsUri(context), projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            AnalyticsLogger.error("EventStoreManager", e.getMessage());
        }
        return null;
    }

    /**
     * 将events表老旧数据批量删除
     */
    public static int deleteOldEvents(final @NonNull Context context) {
        AnalyticsContext analyticsContext = AnalyticsContext.getInstance();
        boolean isAllowed = analyticsContext != null && analyticsContext.isPrivacyAllowed();
        // Nothing is deleted until the table holds more than 30 rows (privacy allowed) or 2000
        // (otherwise). Past that, non-persistent rows are listed newest first, the first count*4/5
        // are skipped (count being all rows), and the rest are deleted. Example: 100 rows, 10
        // persistent, threshold 30 gives an offset of 80 into the 90 non-persistent rows, so the
        // oldest 10 go. With threshold 2000, the same 100 rows are all kept.
        String whereClause = (isAllowed ? 30 : 2000) + " < ( SELECT COUNT(_id) FROM events) AND _id IN (SELECT _id FROM events WHERE event_persistent=0 ORDER BY _id DESC  LIMIT -1 OFFSET ((SELECT COUNT(_id) FROM events) * 4 / 5))";
        AnalyticsLogger.debug("EventStoreManager", whereClause);
        return deleteEvents(context, whereClause, null);
    }

    public static long countEvents(final @NonNull Context context, String selection, String[] selectionArgs) {
        // Reads the database directly rather than through the provider and closes it afterwards;
        // exceptions are not caught here.
        EventDatabase database = EventDatabase.getInstance(context);
        SQLiteDatabase db = database.getReadableDb();
        try {
            return DatabaseUtils.queryNumEntries(db, "events", selection, selectionArgs);
        } finally {
            db.close();
        }
    }

    public static String getSwitchStates() {
        return switchState;
    }

    public static Uri getSessionsUri(@NonNull Context context) {
        String authority = context.getPackageName() + ".analytics.EventDbProvider";
        return Uri.parse("content://" + authority + "/sessions");
    }

    public static Uri getEventParamsUri(@NonNull Context context) {
        String authority = context.getPackageName() + ".analytics.EventDbProvider";
        return Uri.parse("content://" + authority + "/eventsparams");
    }

    public static void notifyGlobalChange(Context context) {
        context.getContentResolver().notifyChange(getGlobalParamsUri(context), null);
    }

    public static void notifyEventsChanged(final @NonNull Context context) {
        // Both branches notify the global-params URI. On the executor thread this happens at once;
        // elsewhere it is posted to that thread.
        if (Thread.currentThread() == AnalyticsExecutor.getInstance().getThread()) {
            context.getContentResolver().notifyChange(getGlobalParamsUri(context), null);
        } else {
            AnalyticsExecutor.getInstance().post(() -> notifyGlobalChange(context));
        }
    }

    /**
     * 插入事件
     */
    public static long insertEvent(final @NonNull Context context, EventInfo2 eventInfo) {
        // Leaves out switch and permission state and uses added type 0.
        return insertEventWithFlag(context, eventInfo, false);
    }

    /**
     * 插入事件
     */
    public static long insertEventWithFlag(final @NonNull Context context, EventInfo2 eventInfo,
                                           boolean includeCommon) {
        return insertEventInternal(context, eventInfo, includeCommon, 0);
    }

    /**
     * 插入event
     */
    public static long insertEventInternal(final @NonNull Context context, EventInfo2 eventInfo,
                                           boolean includeSwitchState, int eventAddedType) {
        final ContentResolver contentResolver = context.getContentResolver();
        try {
            ContentValues values = buildValues(eventInfo, includeSwitchState);
            values.put("_tm_event_added_type", eventAddedType);

            Uri resultUri = contentResolver.insert(getEventsUri(context), values);
            if (resultUri == null) {
                return -1;
            }

            // The new row id is the second path segment of the returned URI: ".../events/42" gives
            // segments "events" and "42", so the result is 42. A null URI or empty id gives -1. A
            // missing or non-numeric segment throws and is caught, also giving -1.
            String resultId = resultUri.getPathSegments().get(1);
            if (TextUtils.isEmpty(resultId)) {
                return -1;
            }
            return Long.parseLong(resultId);
        } catch (final Exception e) {
            AnalyticsLogger.error("EventStoreManager", e.toString());
        }
        return -1;
    }


    /**
     * 插入session
     */
    public static long insertSession(final @NonNull Context context, String sessionValue) {
        final ContentResolver contentResolver = context.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            values.put("session_value", sessionValue);
            // Same id extraction as insertEventInternal, on the sessions URI.
            Uri resultUri = contentResolver.insert(getSessionsUri(context), values);

            if (resultUri == null) {
                return -1;
            }

            String resultId = resultUri.getPathSegments().get(1);
            if (TextUtils.isEmpty(resultId)) {
                return -1;
            }
            return Long.parseLong(resultId);
        } catch (final Exception e) {
            AnalyticsLogger.error("EventStoreManager", e.toString());
        }
        return -1;
    }

    public static long getCurrentTime() {
        return RandomUtil.getCurrentTime();
    }

    /**
     * 查询GlobalParams的值。
     *
     * @return HashMap<String, String> 全字段参数哈希表
     */
    @WorkerThread
    public static Map<String, String> queryGlobalParams(@NonNull AnalyticsContext analyticsContext,
                                                        final @NonNull Context context,
                                                        boolean save) {
        // Release builds read the map straight from the provider class. Otherwise the resolver
        // query passes save as the selection string "true" or "false".
        if (analyticsContext != null && analyticsContext.isReleaseBuild()) {
            return EventContentProvider.getParamsMap(save);
        }
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(getGlobalParamsUri(context), null, String.valueOf(save), null, null);
            if (!cursor.moveToFirst()) {
                AnalyticsLogger.info("EventStoreManager", "cursor move to first is failed!");
                return new HashMap<>(0);
            }
            // The params arrive as one JSON string in the first column of the first row.
            String json = cursor.getString(0);
            if (!TextUtils.isEmpty(json)) {
                return JsonParser2.parse(json);
            }
        } catch (Throwable error) {
            AnalyticsLogger.error("EventStoreManager", error.getMessage());
        } finally {
            FileUtils.close(cursor);
        }
        return new HashMap<>(0);
    }
}
