/*
 * Reads device info and inserts events through a ContentProvider whose authority is the package
 * name plus a fixed suffix. In the main process, device info is built directly with the SDK
 * version and current session id added; other processes query the provider instead. insertEvent
 * returns the row id parsed from the URI the provider returns, or -1.
 */
package app.datafinder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.device.info.AppInfoUtils;
import app.device.info.FileUtils;
import app.device.info.JsonBuilder;

import datafinder.log.DataFinderLog;

import deviceinfo.helper.EventDeviceInfoHelper;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class EventDbUtil {
    // 如果在其他进程获取，则需要使用内容提供器
    public static String getDeviceInfo(@NonNull final Context context) {
        if (AppInfoUtils.isMainProcess(context)) {
            final JsonBuilder.Builder wrapper = JsonBuilder.with(EventDeviceInfoHelper.getDeviceInfoJson());
            wrapper.put("sdk_version", "1.3.0-beta-10");
            wrapper.put("session_id", SessionInfo.sessionId);
            return wrapper.toString();
        } else {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                String authority = context.getPackageName() + ".mtdatafinder.EventDbProvider";
                Uri uri = Uri.parse("content://" + authority + "/deviceInfo");
                // A null cursor makes the next line throw; the catch below logs it and the method
                // returns an empty string.
                cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                } else {
                    DataFinderLog.instance.warn("DataFinderStoreManager", "cursor move to first is failed!");
                }
            } catch (Throwable e) {
                DataFinderLog.instance.error("DataFinderStoreManager", "" + e);
            } finally {
                FileUtils.closeQuietly(cursor);
            }
            // An empty string is returned both for an empty cursor and for any failure.
            return "";
        }
    }

    /**
     * insert a data to database
     *
     * @param values ContentValues
     * @return row id
     */
    public static long insertEvent(final @NonNull Context context, ContentValues values) {
        Uri uri = context.getContentResolver().insert(getEventsUri(context), values);
        if (uri == null) {
            return -1;
        }
        String sql = uri.getPathSegments().get(1);
        if (TextUtils.isEmpty(sql)) {
            return -1;
        }
        return Long.parseLong(sql);
    }

    public static Uri getEventsUri(final @NonNull Context context) {
        String authority = context.getPackageName() + ".mtdatafinder.EventDbProvider";
        return Uri.parse("content://" + authority + "/events");
    }
}
