/*
 * Maps CacheEntry objects to and from rows of the CacheBean table and builds that table's CREATE
 * statement. The byte payload is stored as URL-safe, unwrapped Base64 text, and reading decodes it
 * with the same flags, so the two calls must stay in step.
 */
package app.apm.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CacheBeanMapper {

    /**
     * Shared with CacheSchema and SqliteCacheStore, which switch on this name and query by it.
     */
    static final String TABLE_NAME = "CacheBean";

    private static final String _ID = "_id";
    private static final String TAG = "tag";
    private static final String DATA = "data";
    private static final String TIME = "time";

    /**
     * The instance must be a CacheStore.CacheEntry, or the cast fails. An id of zero or less (the
     * default is -1) is left out, so SQLite assigns the autoincrement key.
     */
    public static <T> void toContentValues(T instance, ContentValues contentValues) {
        CacheStore.CacheEntry cacheEntry = (CacheStore.CacheEntry) instance;
        if (cacheEntry.id > 0) {
            contentValues.put(_ID, cacheEntry.id);
        }
        contentValues.put(TAG, cacheEntry.tag);
        contentValues.put(TIME, cacheEntry.time);
        contentValues.put(DATA, Base64.encodeToString(cacheEntry.data, Base64.URL_SAFE | Base64.NO_WRAP));
    }

    // 构建带主键的表格结构
    public static String buildCreateTableSql() {
        return new StringBuilder("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append(_ID).append(" ").append("INTEGER").append(" PRIMARY KEY AUTOINCREMENT").append(",")
                .append(TAG).append(" ").append("TEXT").append(",")
                .append(DATA).append(" ").append("TEXT").append(",")
                .append(TIME).append(" ").append("INTEGER")
                .append(")").toString();
    }

    // 从 Cursor 提取 CacheEntry
    public static CacheStore.CacheEntry fromCursor(Cursor cursor) {
        // 提取基础字段
        String tag = cursor.getString(cursor.getColumnIndex(TAG));
        // Column indexes are looked up by name, so any column order works, including the SELECT *
        // that SqliteCacheStore issues.
        long time = cursor.getLong(cursor.getColumnIndex(TIME));
        byte[] data = Base64.decode(cursor.getString(cursor.getColumnIndex(DATA)), Base64.URL_SAFE | Base64.NO_WRAP);
        long id = cursor.getLong(cursor.getColumnIndex(_ID));

        CacheStore.CacheEntry entry = new CacheStore.CacheEntry(id, data, time, tag);

        return entry;
    }


}
