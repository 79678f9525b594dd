/*
 * Serves an "events" SQLite table from the shared DatabaseManager through content URIs, plus a
 * single-value device-info query and a write path that caches ads ids. onCreate registers four URI
 * codes: 1 for the event list, 2 for one event by id, 3 for the event params, 4 for device info.
 * Each operation switches on these codes. Inserts add a device-info JSON to positive event types
 * and stamp an event_log_id. Inserts and list updates reject any column outside eventColumns.
 */
package com.renvozo.library.datafinder.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import deviceinfo.helper.EventDeviceInfoHelper;
import app.device.info.JsonBuilder;
import app.device.info.RandomUtil;
import app.datafinder.DatabaseManager;
import app.elralor.StringValueCursor;
import app.datafinder.SessionInfo;
import datafinder.log.DataFinderLog;

import java.util.HashSet;
import java.util.Set;

/**
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DataFinderProvider extends ContentProvider {
    private static final String TAG = "DataFinderProvider";
    /**
     * Whitelist of insertable and updatable columns, filled in onCreate and checked by
     * checkColumns.
     */
    public final Set<String> eventColumns = new HashSet<>(32);
    /**
     * With -1 as the no-match code, an unknown URI returns -1 from match and falls into each
     * switch's default branch.
     */
    public final UriMatcher uriMatcher = new UriMatcher(-1);
    public DatabaseManager dbHelper;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseManager manager;
        // Creates the shared DatabaseManager lazily under the class lock, so providers in the same
        // process reuse one instance.
        synchronized (DatabaseManager.class) {
            if (DatabaseManager.instance == null) {
                DatabaseManager.instance = new DatabaseManager(context, "mtdatafinder.db");
            }
            manager = DatabaseManager.instance;
        }
        dbHelper = manager;
        // The authority is derived from the host package, so only URIs built with this package
        // name match.
        String dbAuthority = getContext().getPackageName() + ".mtdatafinder.EventDbProvider";

        uriMatcher.addURI(dbAuthority, "events", 1);
        uriMatcher.addURI(dbAuthority, "events/#", 2);
        uriMatcher.addURI(dbAuthority, "eventsparams", 3);
        uriMatcher.addURI(dbAuthority, "deviceInfo", 4);

        eventColumns.add("_id");
        eventColumns.add("event_id");
        eventColumns.add("event_type");
        eventColumns.add("event_source");
        eventColumns.add("time");
        eventColumns.add("duration");
        eventColumns.add("params");
        eventColumns.add("device_info");
        eventColumns.add("event_persistent");
        eventColumns.add("event_log_id");
        eventColumns.add("event_priority");
        eventColumns.add("switch_state");
        eventColumns.add("permission_state");
        eventColumns.add("bssid");
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Returns null for every method; this provider serves no call requests.
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long id;

        final int match = uriMatcher.match(uri);

        switch (match) {
            case 1:
                // Defaults to 64 rows; a "limit" query parameter overrides it. For example,
                // "?limit=10" gives 10, "?limit=abc" throws, and 0 or a negative value means no
                // LIMIT in queryEvents.
                int limitInt = 64;
                String limitStr = uri.getQueryParameter("limit");
                if (null != limitStr) {
                    try {
                        limitInt = Integer.parseInt(limitStr);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(
                                "Integer required for limit parameter but value '" + limitStr + "' was found instead.", e);
                    }
                }
                return queryEvents(selection, selectionArgs, sortOrder, limitInt);
            case 2:
                try {
                    // Segment 1 is the number after "events/". The matcher guarantees digits, but
                    // a value beyond the long range still throws here.
                    id = Long.parseLong(uri.getPathSegments().get(1));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid call id in uri: " + uri, e);
                }
                // The caller's selection and arguments are replaced by the parsed id; -1 means no
                // row limit.
                return queryEvents("_id=" + id, null, sortOrder, -1);
            case 4:
                String deviceInfo = createEventDeviceInfo();
                // Wraps the device-info JSON in a one-value cursor.
                return new StringValueCursor(deviceInfo);
            default:
                // Code 3 (eventsparams) and unmatched URIs both end here.
                throw new IllegalArgumentException("Teemo does not support URL " + uri);
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Code 4 has no MIME type and throws like an unknown URI.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/events";
            case 2:
                return "vnd.android.cursor.item/events";
            case 3:
                return "vnd.android.cursor.item/events";
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Nothing is inserted and null is returned when values is null.
        if (values == null) {
            return null;
        }

        final int match = uriMatcher.match(uri);

        switch (match) {
            case 1:
                // event_type must be present, since unboxing a missing value throws. Only positive
                // types get device info, and only when the caller did not already supply
                // device_info.
                if (values.getAsInteger("event_type") > 0) {
                    if (!values.keySet().contains("device_info")) {
                        String deviceInfo;
                        DataFinderLog log = DataFinderLog.instance;
                        // 低日志级别下额外记录设备信息的生成耗时
                        if (log.getLevel() < 4) {
                            long startTime = System.currentTimeMillis();
                            // Uses the same lock as the ads-id caching in update, so device info
                            // is not built while ids are being cached.
                            synchronized (this) {
                                deviceInfo = createEventDeviceInfo();
                            }
                            log.debugFormat(TAG, "TimeElapsed(%s):%sms", "getEventDeviceInfo",
                                    System.currentTimeMillis() - startTime);
                        } else {
                            synchronized (this) {
                                deviceInfo = createEventDeviceInfo();
                            }
                        }
                        values.put("device_info", deviceInfo);
                    }
                }
                break;
            case 2:
            case 3:
                throw new UnsupportedOperationException("Teemo does not support insert for " + uri);
            default:
                DataFinderLog.instance.warnFormat(TAG, "unknown ecp i type %d", match);
                return null;
        }

        SQLiteDatabase db = dbHelper.openHelper.getWritableDatabase();
        // Validates the caller's columns before event_log_id is added. An unknown column throws
        // before anything is written.
        checkColumns(eventColumns, values);

        //event_log_id 在此添加
        values.put("event_log_id", RandomUtil.nextId());

        // SQLiteDatabase.insert returns -1 on failure, which fails the check below and yields
        // null.
        long rowID = db.insert("events", null, values);

        if (rowID > 0) {
            // Appends the new row id to the request URI, for example row 42 gives ".../events/42".
            return ContentUris.withAppendedId(uri, rowID);
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);

        switch (match) {
            case 1:
                SQLiteDatabase db = dbHelper.openHelper.getWritableDatabase();
                int rowsDeleted = 0;
                // Both branches delete the same rows; the lower log level also logs the selection
                // and count. A null selection deletes every row.
                if (DataFinderLog.instance.getLevel() < 4) {
                    rowsDeleted = db.delete("events", selection, selectionArgs);
                    DataFinderLog.instance.debug(TAG, selection + "deleted:" + rowsDeleted);
                } else {
                    rowsDeleted = db.delete("events", selection, selectionArgs);
                }
                return rowsDeleted;
            case 2:
            case 3:
                throw new UnsupportedOperationException("Teemo does not support delete for " + uri);
            default:
                DataFinderLog.instance.warnFormat(TAG, "unknown ecp d type %d", match);
                return 0;
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);

        switch (match) {
            case 1:
                SQLiteDatabase db = dbHelper.openHelper.getWritableDatabase();
                checkColumns(eventColumns, values);
                // The selection is applied as given; only the column names in values are checked.
                return db.update("events", values, selection, selectionArgs);
            case 2:
                throw new UnsupportedOperationException("Teemo does not support update for " + uri);
            case 3:
                // Caches each key and value as an ads id and returns the number of keys. For
                // example, two keys return 2, and empty values return 0.
                int rows = 0;
                Set<String> keys = values.keySet();
                if (keys == null) {
                    return rows;
                }
                synchronized (this) {
                    for (String key : keys) {
                        rows += 1;
                        EventDeviceInfoHelper.cacheAdsId(key, values.getAsString(key));
                    }
                }
                return rows;
            default:
                DataFinderLog.instance.warnFormat(TAG, "unknown ecp u type %d", match);
                return 0;
        }
    }

    /**
     * Strict mode makes the builder check the selection. A null projection returns all columns. A
     * limit of 0 or less becomes null, which adds no LIMIT clause.
     */
    public final Cursor queryEvents(String selection, String[] selectionArgs, String sortOrder, int limit) {
        SQLiteDatabase db = dbHelper.openHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("events");
        builder.setStrict(true);
        String limitStr = limit > 0 ? String.valueOf(limit) : null;
        return builder.query(db, null, selection, selectionArgs, null, null, sortOrder, limitStr);
    }

    /**
     * Throws on the first key missing from columnSet and checks nothing after it.
     */
    public static void checkColumns(Set<String> columnSet, ContentValues values) {
        for (String col : values.keySet()) {
            if (!columnSet.contains(col)) {
                throw new IllegalArgumentException("Column '" + col + "'. is invalid.");
            }
        }
    }

    // 设备信息附加 sdk 版本与当前 session id
    private String createEventDeviceInfo() {
        // Adds the SDK version and the current session id to the helper's device JSON; session_id
        // is null when no session start has been received.
        JsonBuilder.Wrapper combinedWrapper = JsonBuilder.wrap(EventDeviceInfoHelper.getDeviceInfoJson());
        combinedWrapper.put("sdk_version", "1.3.0-beta-10");
        combinedWrapper.put("session_id", SessionInfo.sessionId);
        return combinedWrapper.toString();
    }
}
