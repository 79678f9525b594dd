/*
 * Wraps an SQLiteOpenHelper kept in a static instance, which initialize must set before any static
 * helper runs, since those helpers dereference it directly. Table creation, upgrades and per-table
 * row conversion are delegated to a DatabaseSchema. Each insert and delete opens the writable
 * database, runs inside a transaction and closes the database in a finally block. query reads rows
 * through the schema, and any failure there ends in an empty list.
 */
package app.apm.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import app.lib.apm.upload.core.log.ApmLog;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CacheDatabase extends SQLiteOpenHelper {

    // 数据库单例实例
    public static CacheDatabase instance;
    public final DatabaseSchema schema;

    public CacheDatabase(Context context, DatabaseSchema schema) {
        // 从DatabaseSchema获取配置
        super(context,
                schema.getDatabaseName(),
                null,
                schema.getVersion()
        );
        this.schema = schema;
    }

    /**
     * 初始化数据库单例
     * @param context Android上下文
     * @param schemaProvider 数据库结构提供者
     */
    public static void initialize(
            @NonNull Context context,
            @NonNull DatabaseSchema schemaProvider) {

        // Each call replaces the previous instance; SqliteCacheStore calls this from its
        // constructor.
        instance = new CacheDatabase(context, schemaProvider);
    }

    /**
     * 插入数据到指定表
     * @param tableName 表名
     * @param instance 要插入的数据实例
     * @param <T> 数据类型
     */
    public static <T> void insertRow(String tableName, T instance) {
        SQLiteDatabase db = CacheDatabase.instance.getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues contentValues = new ContentValues();

            // The schema fills the values; for a table name it does not handle, it writes nothing.
            CacheDatabase.instance.schema.writeValues(tableName, instance, contentValues);

            // insert returns the new row id, or -1 on failure. Only a positive id is assigned, and
            // only to an entry that has no id yet, so the caller's object learns its key.
            long id = db.insert(tableName, null, contentValues);
            if (instance instanceof CacheStore.CacheEntry) {
                if (((CacheStore.CacheEntry) instance).id <= 0 && id > 0) {
                    ((CacheStore.CacheEntry) instance).id = (int) id;
                }
            }
            contentValues.clear();

            // Without this mark, endTransaction rolls the insert back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public static void deleteRows(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(tableName, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public static void deleteAllRows(String tableName) {
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        try {
            // With no WHERE clause, every row of the table is removed in one statement.
            db.execSQL("DELETE FROM " + tableName);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 通用查询方法
     * @param table 表名
     * @param sql 原生SQL查询语句
     * @param selectionArgs 查询参数
     * @param <T> 返回结果类型
     * @return 查询结果列表
     */
    public static <T> List<T> query(@NonNull String table, @NonNull String sql, @Nullable String[] selectionArgs) {
        SQLiteDatabase readDB = null;
        Cursor cursor = null;
        try {
            readDB = instance.getReadableDatabase();
            cursor = readDB.rawQuery(sql, selectionArgs);
            // The list is sized to the row count, but rows for which the schema returns null are
            // skipped, so it can end up shorter.
            List<T> resultList = new ArrayList<>(cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    T item = instance.schema.readRecord(table, cursor);
                    if (item != null) {
                        resultList.add(item);
                    }
                } while (cursor.moveToNext());
            }
            return resultList;
        } catch (SQLiteBlobTooBigException exception) {
            ApmLog.error("must clear all cache now!", exception);
            CacheDatabase.deleteAllRows(table);
        } catch (Throwable throwable) {
            // Any other failure is only logged and also ends in the empty list.
            ApmLog.error(throwable);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (readDB != null) {
                readDB.close();
            }
        }
        return new ArrayList<>(0);
    }

    /**
     * 执行建表语句
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the statements execute in list order.
        for (String sql : schema.getCreateStatements()) {
            db.execSQL(sql);
        }
    }

    /**
     * 数据库升级回调
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called when getVersion is higher than the version stored in the file.
        schema.migrate(db, oldVersion, newVersion);
    }

    // 内部接口定义
    public interface DatabaseSchema {

        String getDatabaseName();
        int getVersion();
        List<String> getCreateStatements();
        <T> T readRecord(String table, Cursor cursor);
        <T> void writeValues(String table, T instance, ContentValues values);
        void migrate(SQLiteDatabase db, int oldVersion, int newVersion);
    }

}
