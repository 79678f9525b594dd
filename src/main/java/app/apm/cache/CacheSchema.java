/*
 * Supplies the schema for the "apm.db" database at version 1, which holds one table, and routes
 * row reads and writes for the CacheBean table to CacheBeanMapper. Any other table name is ignored
 * on write and read back as null.
 */
package app.apm.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.RestrictTo;

import java.util.Arrays;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CacheSchema implements CacheDatabase.DatabaseSchema {

    @Override
    public <T> void writeValues(String tableName, T instance, ContentValues contentValues) {
        switch (tableName) {
            case CacheBeanMapper.TABLE_NAME:
                // An instance that is not a CacheEntry leaves the values empty.
                if (instance instanceof CacheStore.CacheEntry) {
                    CacheBeanMapper.toContentValues(instance, contentValues);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public List<String> getCreateStatements() {
        return Arrays.asList(
                CacheBeanMapper.buildCreateTableSql()
        );
    }

    @Override
    public <T> T readRecord(String table, Cursor cursor) {
        switch (table) {
            case CacheBeanMapper.TABLE_NAME:
                // Unchecked cast: callers of this table must expect CacheEntry, as
                // SqliteCacheStore does.
                return (T) CacheBeanMapper.fromCursor(cursor);
            default:
                return null;
        }
    }

    /**
     * Holds no upgrade steps, so raising getVersion without adding any here leaves existing tables
     * unchanged.
     */
    @Override
    public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public String getDatabaseName() {
        return "apm.db";
    }

    @Override
    public int getVersion() {
        return 1;
    }


}
