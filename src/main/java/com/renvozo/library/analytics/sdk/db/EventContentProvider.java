/*
 * Serves the analytics event store through content URIs and keeps two in-memory parameter maps
 * beside it. onCreate registers seven path codes under a package-based authority and fills the
 * column allow-lists. insert, query, update and delete then switch on the matched code, working on
 * the events and sessions tables, the global or temporary parameter maps, geolocation JSON or
 * trace records. The static helpers reach the same maps through the instance field that onCreate
 * sets. A successful event insert is mirrored into a test database when one exists, and its type
 * is announced to a weakly held callback holder on the analytics executor.
 */
package com.renvozo.library.analytics.sdk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import app.control.ContextBinder;
import app.control.TeemoContext;
import analytics.executor.AnalyticsExecutor;
import teemo.sdk.analytics.core.base.observer.CallbackFactory;
import teemo.sdk.analytics.core.base.observer.CallbackHolder;
import teemo.sdk.analytics.core.base.observer.Event;
import deviceinfo.helper.EventDeviceInfoHelper;
import analytics.reporting.TeemoLogger;
import teemo.database.EventDatabase;
import teemo.database.EventInfo2;
import teemo.database.EventStore;
import teemo.database.GlobalParams;
import app.elralor.SingleValueCursor;
import teemo.database.SdkInfoProvider;
import teemo.database.TestEventDatabase;
import teemo.database.trace.TraceInfo;
import teemo.database.trace.TraceManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 事件内容提供者
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class EventContentProvider extends ContentProvider {
    /**
     * Set by onCreate; while it is still null, the static helpers return -1 or an empty map.
     */
    public static volatile EventContentProvider instance;

    /**
     * Weak, so a holder that nothing else references can be collected, after which inserts skip
     * notification.
     */
    public static volatile WeakReference<CallbackHolder<Event>> callbackRef;

    public volatile ContextBinder contextBinder;

    /**
     * Main store, assigned in onCreate; every table operation needs it set.
     */
    public EventDatabase eventDatabase;
    /**
     * Mirror store that receives the same event and session writes; null unless the context was
     * ready when initTestDatabase ran.
     */
    public EventDatabase testDatabase;
    /**
     * Filled in onCreate with 16 event columns; checkColumns rejects any other key for events.
     */
    public final Set<String> allowedEventColumns = new HashSet<>(32);
    /**
     * Filled in onCreate with session_id and session_value only.
     */
    public final Set<String> allowedSessionColumns = new HashSet<>(4);
    public final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Guarded by this instance's lock; edits to the global map are also written to
     * SdkInfoProvider, edits to the temporary map are not.
     */
    public final GlobalParams globalParams = new GlobalParams();
    public final GlobalParams tempParams = new GlobalParams(false, 50);
    /**
     * Geolocation data set through the geolocationinfo update and copied as JSON onto each
     * inserted event.
     */
    public final EventInfo2 eventInfo = new EventInfo2();

    /**
     * 配置参数作为事件公共参数, global是否是全局参数 true为全局参数，否则为临时配置参数。
     *
     * @param params 配置参数
     * @param global 是否是全局参数
     * @return 缓存数目
     */
    public static int putParams(@Nullable ContentValues params, boolean global) {
        // Returns -1 before onCreate. Global params are also mirrored as a string to
        // SdkInfoProvider under "global_params". This lock is the instance lock also taken by
        // delete, query and update.
        if (instance == null) {
            return -1;
        }
        int ret;
        if (global) {
            synchronized (instance) {
                ret = instance.globalParams.putValues(params);
                SdkInfoProvider.putGlobalParam("global_params",
                        instance.globalParams.toString());
            }
        } else {
            synchronized (instance) {
                ret = instance.tempParams.putValues(params);
            }
        }
        return ret;
    }

    /** One global param; -1 before onCreate. */
    public static int updateEventParam(String key, String value) {
        // A null value is stored as an empty string rather than dropped, then goes through the
        // global branch of putParams.
        ContentValues values = new ContentValues(1);
        values.put(key, value == null ? "" : value);
        return putParams(values, true);
    }

    /**
     * Caches the pair only after onCreate, under the class lock rather than the instance lock used
     * for the parameter maps, and returns 1 whenever it gets that far.
     */
    public static int saveAdsId(String os, String id) {
        if (instance == null) {
            return -1;
        }
        synchronized (EventContentProvider.class) {
            EventDeviceInfoHelper.cacheAdsId(os, id);
            return 1;
        }
    }

    /**
     * Returns the highest session_id; DatabaseUtils.longForQuery throws SQLiteDoneException when
     * the sessions table has no rows, so an event insert needs at least one session recorded
     * first.
     */
    @WorkerThread
    public static long queryLastSessionId(@NonNull final SQLiteDatabase db) {
        return DatabaseUtils.longForQuery(db, "select session_id from sessions order by session_id desc limit 1",
                null);
    }

    /**
     * 返回参数
     *
     * @return 参数
     */
    public static Map<String, String> getParamsMap(boolean global) {
        if (instance == null) {
            return new HashMap<>(0);
        }
        Map<String, String> params = new HashMap<>(8);
        // Copies under the lock, so the caller's map stays stable while the provider keeps
        // changing its own.
        synchronized (instance) {
            params.putAll(global
                    ? instance.globalParams.getParams()
                    : instance.tempParams.getParams());
        }
        return params;
    }

    /**
     * 设置回调
     *
     * @param callbackHolder 回调
     */
    public static void setCallbackHolder(CallbackHolder<Event> callbackHolder) {
        // Replaces any earlier holder; only a weak reference is kept.
        callbackRef = new WeakReference<>(callbackHolder);
    }

    /**
     * 事件线程，进行事件的分发
     *
     * @param holder    回调
     * @param eventType 事件类型
     */
    public static void notifyCallback(CallbackHolder<Event> holder, int eventType) {
        // Runs on the analytics executor, where insert posts it; the listener returned by
        // holder.get() receives the event type.
        holder.get().onEvent(eventType);
    }

    /**
     * Rejects the whole ContentValues on the first key outside the allow-list, before anything is
     * written, so non-column markers such as the added-type key must be removed first.
     */
    public static void checkColumns(final Set<String> columns, final ContentValues params) {
        for (String column : params.keySet()) {
            if (!columns.contains(column)) {
                throw new IllegalArgumentException("Column '" + column + "'. is invalid.");
            }
        }
    }

    /**
     * 创建一个事件分发者
     *
     * @return 其监听者为事件的回调
     */
    public static CallbackFactory<Event> createCallbackFactory() {
        // The factory is the setter itself, so any holder it receives becomes the weak target of
        // insert notifications.
        return EventContentProvider::setCallbackHolder;
    }

    /**
     * A missing parameter gives the default; a non-integer such as limit=abc becomes an
     * IllegalArgumentException with the NumberFormatException as its cause.
     */
    public final int getIntParam(final Uri uri, final String parameter, final int defaultValue) {
        final String value = uri.getQueryParameter(parameter);
        if (value == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            final String message = "Integer required for " + parameter
                    + " parameter but value '" + value + "' was found instead.";
            throw new IllegalArgumentException(message, e);
        }
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        TeemoContext teemoContext = TeemoContext.getInstance();
        // Returns null until a TeemoContext instance exists; otherwise the method name, argument
        // and extras go to its dispatchEvent.
        return teemoContext == null ? null : teemoContext.dispatchEvent(teemoContext, method, arg, extras);
    }

    @Override
    public int delete(@NonNull final Uri uri,
                      @Nullable final String selection,
                      @Nullable final String[] selectionArgs) {
        final int numberDeletedItems;
        final SQLiteDatabase db;
        final int type = uriMatcher.match(uri);
        switch (type) {
            case 1: // events
                db = eventDatabase.getWritableDb();
                numberDeletedItems = db.delete("events", selection, selectionArgs);
                // After removing the selected events, drops every session that no remaining event
                // references, except the highest such id: the inner query sorts unreferenced ids
                // in descending order and OFFSET 1 skips the first. With sessions 3, 4 and 5 and
                // events only in 4, the list is 5, 3, so only 3 is deleted and 5 survives for
                // later inserts to attach to.
                db.execSQL("delete FROM sessions WHERE session_id IN  (SELECT session_id FROM sessions WHERE session_id NOT IN (SELECT distinct session_id FROM events WHERE session_id NOT NULL ) ORDER BY session_id DESC limit -1 offset 1 );");
                break;
            case 2: // events/#
            case 3: // eventsparams
            case 5: // sessions
            case 6: // geolocationinfo
                throw new UnsupportedOperationException(
                        "Teemo does not support delete for " + uri);
            case 4: // appglobalparams
                // The selection is read as a flag: "true" in any letter case picks the global map,
                // and anything else, null included, picks the temporary one; selectionArgs lists
                // the keys to drop.
                boolean global = Boolean.parseBoolean(selection);
                synchronized (this) {
                    if (global) {
                        numberDeletedItems = globalParams.removeKeys(selectionArgs);
                        SdkInfoProvider.putGlobalParam("global_params", globalParams.toString());
                    } else {
                        numberDeletedItems = tempParams.removeKeys(selectionArgs);
                    }
                }
                break;
            case 7: // traceinfo
                // Without selectionArgs nothing is removed, even for clear_all; with them, a
                // clear_all selection wipes every trace and ignores the listed ids.
                if (selectionArgs == null) {
                    return 0;
                } else {
                    synchronized (this) {
                        numberDeletedItems = TextUtils.equals("clear_all", selection)
                                ? TraceManager.clearAll()
                                : TraceManager.removeTraces(selectionArgs);
                    }
                }
                break;
            default:
                numberDeletedItems = 0;
                TeemoLogger.info("EventContentProvider", "unknown ecp d type %d", type);
                break;
        }

        return numberDeletedItems;
    }

    public final long getCallId(final Uri uri) {
        try {
            // Reads the second path segment, the numeric part of events/#; UriMatcher routes here
            // only when that segment is digits, though a value beyond long range still ends as
            // IllegalArgumentException.
            return Long.parseLong(uri.getPathSegments().get(1));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid call id in uri: " + uri, e);
        }
    }

    public final Cursor queryWithSessions(@Nullable final String selection,
                                          @Nullable final String[] selectionArgs,
                                          @Nullable final String sortOrder,
                                          int limit) {
        final SQLiteDatabase db = eventDatabase.getReadableDb();
        final StringBuilder stringBuilder = new StringBuilder();
        // The left join keeps events whose session row is missing, with null session columns.
        stringBuilder.append("SELECT * FROM ")
                .append("events")
                .append(" LEFT JOIN ")
                .append("sessions")
                .append(" ON ")
                .append("events")
                .append('.')
                .append("session_id")
                .append('=')
                .append("sessions")
                .append('.')
                .append("session_id");
        //拼接 where
        if (selection != null && selection.length() > 0) {
            // Selection and sort order are appended as given, and selectionArgs bind to the
            // selection's placeholders in rawQuery.
            stringBuilder.append(" WHERE ");
            stringBuilder.append(selection);
        }
        //拼接 排序
        if (sortOrder != null && sortOrder.length() > 0) {
            stringBuilder.append(" ORDER BY ");
            stringBuilder.append(sortOrder);
        }
        //拼接 限制
        if (limit > 0) {
            stringBuilder.append(" LIMIT ");
            stringBuilder.append(limit);
        }
        stringBuilder.append(";");
        return db.rawQuery(stringBuilder.toString(), selectionArgs);
    }

    public EventDatabase getEventDatabase(Context context) {
        return EventDatabase.getInstance(context);
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // Types follow the match codes; codes 2 and 3 share the single-event type, and an
        // unmatched URI throws instead of returning null.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/events";

            case 2:
            case 3:
                return "vnd.android.cursor.item/events";

            case 4:
                return "vnd.android.cursor.item/appglobalparam";

            case 5:
                return "vnd.android.cursor.item/sessions";

            case 6:
                return "vnd.android.cursor.item/geolocationinfo";

            case 7:
                return "vnd.android.cursor.item/mttraceinfo";
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    public final String getEventDeviceInfo() {
        String info;
        // Builds the device-info JSON under the instance lock; when the logger level is below
        // INFO, as with debug or verbose, it also logs the elapsed milliseconds.
        if (TeemoLogger.getLevel() < Log.INFO) {
            long timeElapsed = System.currentTimeMillis();
            synchronized (this) {
                info = SdkInfoProvider.buildInfoJson();
            }
            timeElapsed = System.currentTimeMillis() - timeElapsed;
            TeemoLogger.debug("EventContentProvider", "TimeElapsed(%s):%sms", "getEventDeviceInfo", timeElapsed);
        } else {
            synchronized (this) {
                info = SdkInfoProvider.buildInfoJson();
            }
        }
        return info;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Null values insert nothing and return null.
        if (values == null) {
            return null;
        }
        final long rowId;
        final SQLiteDatabase db;
        final EventDatabase testDb;
        final int type = uriMatcher.match(uri);
        switch (type) {
            case 1: // events
                // The added-type marker must be present as an integer because it is unboxed; it is
                // removed before checkColumns because it is not an events column, and it is kept
                // only to pass to the callbacks.
                int eventType = values.getAsInteger("_tm_event_added_type");
                values.remove("_tm_event_added_type");
                // Events with a positive event_type and no device_info of their own get the
                // current device JSON attached; event_type must also be present, since it is
                // unboxed.
                if (values.getAsInteger("event_type") > 0 &&
                        !values.keySet().contains("device_info")) {
                    values.put("device_info", getEventDeviceInfo());
                }
                db = eventDatabase.getWritableDb();
                checkColumns(allowedEventColumns, values);
                // These three overwrite any caller values: the event joins the newest session,
                // gets a log id from EventStore's current time, and carries the current
                // geolocation JSON.
                values.put("session_id", queryLastSessionId(db));
                values.put("event_log_id", EventStore.getCurrentTime());
                values.put("geo_location_info", eventInfo.getJson());
                rowId = db.insert("events", null, values);
                // The mirror gets the same values, but its row id is ignored, so the result
                // depends only on the main insert.
                testDb = testDatabase;
                if (testDb != null) {
                    testDb.getWritableDb().insert("events", null, values);
                }
                // db.insert returns -1 on failure, which falls through to return null without
                // notifying.
                if (rowId > 0) {
                    WeakReference<CallbackHolder<Event>> ref = callbackRef;

                    if (ref != null) {
                        CallbackHolder<Event> holder = ref.get();
                        // Callbacks run on the executor rather than the caller's thread, and only
                        // when the holder still exists and has at least one entry.
                        if (holder != null && holder.size() > 0) {
                            AnalyticsExecutor.getInstance()
                                    .post(() -> notifyCallback(holder, eventType));
                        }
                    }
                    return ContentUris.withAppendedId(uri, rowId);
                }
                break;
            case 2: // events/#
            case 4: // appglobalparams
            case 3: // eventsparams
            case 6: // geolocationinfo
            case 7: // traceinfo
                throw new UnsupportedOperationException(
                        "Teemo does not support insert for " + uri);
            case 5: // sessions
                db = eventDatabase.getWritableDb();
                // Session rows may carry only session_id and session_value; the returned URI holds
                // the new row id, with the mirror handled as for events.
                checkColumns(allowedSessionColumns, values);
                rowId = db.insert("sessions", null, values);
                testDb = testDatabase;
                if (testDb != null) {
                    testDb.getWritableDb().insert("sessions", null, values);
                }
                if (rowId > 0) {
                    return ContentUris.withAppendedId(uri, rowId);
                }
                break;
            default:
                TeemoLogger.info("EventContentProvider", "unknown ecp i type %d", type);
                break;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        // Published before the rest of the setup, so the static parameter helpers stop returning
        // -1 from this point on.
        instance = this;
        eventDatabase = getEventDatabase(getContext());
        // The authority is the package name plus a fixed suffix, so each host app has its own, and
        // the codes registered below are the cases every URI method switches on.
        final String authority = getContext().getPackageName() + ".analytics.EventDbProvider";
        uriMatcher.addURI(authority, "events", 1);
        uriMatcher.addURI(authority, "events/#", 2);
        uriMatcher.addURI(authority, "eventsparams",
                3);
        uriMatcher.addURI(authority, "appglobalparams",
                4);
        uriMatcher.addURI(authority, "geolocationinfo",
                6);
        uriMatcher.addURI(authority, "traceinfo", 7);
        uriMatcher.addURI(authority, "sessions", 5);
        allowedEventColumns.add("_id");
        allowedEventColumns.add("event_id");
        allowedEventColumns.add("event_type");
        allowedEventColumns.add("event_source");
        allowedEventColumns.add("time");
        allowedEventColumns.add("duration");
        allowedEventColumns.add("params");
        allowedEventColumns.add("device_info");
        allowedEventColumns.add("session_id");
        allowedEventColumns.add("event_persistent");
        allowedEventColumns.add("event_log_id");
        allowedEventColumns.add("switch_state");
        allowedEventColumns.add("permission_state");
        allowedEventColumns.add("bssid");
        allowedEventColumns.add("geo_location_info");
        allowedEventColumns.add("event_priority");

        allowedSessionColumns.add("session_id");
        allowedSessionColumns.add("session_value");

        // Decides once, at creation, whether writes are mirrored, based on whether the context is
        // ready at this moment.
        initTestDatabase();
        return true;
    }

    /**
     * When the context is ready, an existing mirror is kept or else TestEventDatabase's instance
     * is taken; when it is not ready, the mirror is set to null, so each call can switch mirroring
     * on or off.
     */
    public void initTestDatabase() {
        EventDatabase testDb;
        if (TeemoContext.isReady()) {
            // 已初始化时保留现有的测试库
            if (testDatabase != null) {
                return;
            }
            testDb = TestEventDatabase.getInstance(getContext());
        } else {
            testDb = null;
        }
        testDatabase = testDb;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri,
                        @Nullable String[] projection,
                        @Nullable String selection,
                        @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        final int type = uriMatcher.match(uri);
        switch (type) {
            case 1: // events
                // Default page of 64 rows; limit=0 or a negative value removes the limit, and a
                // non-number throws.
                int limit = getIntParam(uri, "limit", 64);
                return queryWithSessions(selection, selectionArgs,
                        sortOrder,
                        limit);
            case 2: // events/#
                // The id comes from the matched digits, so it goes into the selection directly,
                // with no arguments and no limit.
                return queryWithSessions("_id=" + getCallId(uri),
                        null,
                        sortOrder,
                        -1);
            case 3: // eventsparams
            case 7: // traceinfo
                throw new IllegalArgumentException("Teemo does not support URL " + uri);
            case 4: // appglobalparams
                // Answers with one value, chosen by the same true/false selection as delete: the
                // global map in its toString form or the temporary map as JSON.
                boolean global = Boolean.parseBoolean(selection);
                synchronized (this) {
                    return global
                            ? new SingleValueCursor(globalParams.toString())
                            : new SingleValueCursor(tempParams.toJson());
                }
            default:
                // The sessions and geolocationinfo codes also end here and are rejected.
                throw new IllegalArgumentException("Teemo does not support URL " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri,
                      @Nullable ContentValues values,
                      @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        final int numberUpdatedItems;
        final String tableName;
        final SQLiteDatabase db;
        final EventDatabase testDb;
        final int type = uriMatcher.match(uri);
        switch (type) {
            case 1: // events
                tableName = "events";
                db = eventDatabase.getWritableDb();
                // Values must be non-null because checkColumns reads their keys; the mirror is
                // updated before the main table, and its count is not used.
                checkColumns(allowedEventColumns, values);
                testDb = testDatabase;
                if (testDb != null) {
                    testDb.getWritableDb().update(tableName, values, selection, selectionArgs);
                }
                break;

            case 2: // events/#
                throw new UnsupportedOperationException(
                        "Teemo does not support update for " + uri);
            case 3: // eventsparams
                // Each key and value is passed to cacheAdsId as the same os and id pair that
                // saveAdsId takes; the result counts keys, not how many values changed.
                Set<String> keys = values.keySet();
                if (keys == null) {
                    return 0;
                }
                synchronized (this) {
                    int count = 0;
                    for (String key : keys) {
                        count++;
                        EventDeviceInfoHelper.cacheAdsId(key, values.getAsString(key));
                    }
                    return count;
                }
            case 4: // appglobalparams
                boolean global = Boolean.parseBoolean(selection);
                synchronized (this) {
                    if (global) {
                        //全局参数
                        numberUpdatedItems = globalParams.putValues(values);
                        SdkInfoProvider.putGlobalParam(
                                "global_params", globalParams.toString()
                        );
                    } else {
                        numberUpdatedItems = tempParams.putValues(values);
                    }
                }
                return numberUpdatedItems;
            case 5: // sessions
                tableName = "sessions";
                db = eventDatabase.getWritableDb();
                checkColumns(allowedSessionColumns, values);
                testDb = testDatabase;
                if (testDb != null) {
                    testDb.getWritableDb().update(tableName, values, selection, selectionArgs);
                }
                break;

            case 6: // geolocationinfo
                // Replaces the geolocation data that later inserts copy, and always reports one
                // row.
                eventInfo.readValues(values);
                return 1;
            case 7: // traceinfo
                // Always reports one row, whatever TraceManager does with the record.
                TraceInfo traceInfo = TraceInfo.fromContentValues(values);
                TraceManager.updateTrace(traceInfo.modelId, traceInfo.from, traceInfo.info,
                        traceInfo.isUpdate, traceInfo.updateType);
                return 1;
            default:
                TeemoLogger.info("EventContentProvider", "unknown ecp u type %d", type);
                return 0;
        }

        // Only the events and sessions cases reach this line, with tableName and db set by their
        // case, and the result is the main database's count.
        numberUpdatedItems = db.update(tableName, values, selection, selectionArgs);
        return numberUpdatedItems;
    }
}
