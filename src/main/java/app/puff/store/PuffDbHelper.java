/*
 * Wraps one SQLite database whose name, version, tables, migrations and row mapping come from a
 * pluggable DbSchema. getInstance creates a process-wide helper, and the static insert, delete,
 * query and count helpers all act on that instance, so getInstance must run first. Each static
 * helper is synchronized on the class and opens the database, then closes it before returning.
 * Inserts and deletes run inside a transaction.
 */
package app.puff.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class PuffDbHelper extends SQLiteOpenHelper {

    /**
     * Database schema stuff.
     */
    public interface DbSchema {

        int getVersion();

        String getDatabaseName();

        void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);

        <T> void writeValues(String tableName, T object, ContentValues values);

        <T> T readRow(String tableName, Cursor cursor);

        List<String> createStatements();
    }

    /**
     * Shared helper assigned by getInstance; the static data methods read it without a null check.
     */
    public static PuffDbHelper instance;
    public DbSchema schema;


    public static synchronized void deleteRows(String tableName, String where, String[] args) {
        SQLiteDatabase sd = instance.getWritableDatabase();
        sd.beginTransaction();

        try {

            sd.delete(tableName, where, args);
            sd.setTransactionSuccessful();
        } finally {
            sd.endTransaction();
            sd.close();
        }

    }

    /**
     * The first call builds the helper with the given schema. Later calls keep that instance and
     * only swap in a non-null schema, so the database name and version of the first schema stay in
     * force.
     */
    public static PuffDbHelper getInstance(@NonNull Context context, DbSchema schema) {
        if (instance == null) {
            synchronized (PuffDbHelper.class) {
                if (instance == null) {
                    instance = new PuffDbHelper(context, schema);
                }
            }
        } else {
            instance.updateSchema(schema);
        }
        return instance;
    }

    public final void updateSchema(DbSchema schema) {
        if (schema == null) {
            return;
        }
        this.schema = schema;
    }

    /**
     * Inserts all records in one transaction. One ContentValues object is reused and cleared after
     * each insert, so no column carries over to the next record.
     */
    public static synchronized <T> void insertRows(String tableName, List<T> records) {
        SQLiteDatabase sd = instance.getWritableDatabase();
        sd.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (T record : records) {
                instance.schema.writeValues(tableName, record, values);
                sd.insert(tableName, null, values);
                values.clear();
            }
            // Success is marked only after the loop, so all rows commit together; an exception
            // from the schema skips this, and endTransaction rolls every insert back.
            sd.setTransactionSuccessful();
        } finally {
            sd.endTransaction();
            sd.close();
        }
    }

    /**
     * Runs a raw query and maps each row through the schema for tableName, dropping rows it maps
     * to null; no rows gives an empty list.
     */
    public static synchronized <T> List<T> queryRows(@NonNull String tableName, @NonNull String query, @Nullable String[] args) {
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor dbCursor = db.rawQuery(query, args);

        try {
            List<T> result = new ArrayList<>(dbCursor.getCount());
            if (dbCursor.moveToFirst()) {
                do {
                    T record = instance.schema.readRow(tableName, dbCursor);
                    if (record != null) {
                        result.add(record);
                    }
                } while (dbCursor.moveToNext());
            }
            return result;
        } finally {
            dbCursor.close();
            db.close();
        }
    }

    /**
     * Reads the first column of the first row as an int, as a COUNT(*) query returns; no rows
     * gives 0.
     */
    public static synchronized int countRows(@NonNull String query, @Nullable String[] args) {
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor dbCursor = db.rawQuery(query, args);

        try {
            return dbCursor.moveToFirst() ? dbCursor.getInt(0) : 0;
        } finally {
            dbCursor.close();
            db.close();
        }
    }


    /**
     * SQLiteOpenHelper opens the database lazily, so onCreate or onUpgrade run on first access,
     * not here.
     */
    public PuffDbHelper(Context context, DbSchema schema) {
        super(context, schema.getDatabaseName(), null, schema.getVersion());
        this.schema = schema;
    }


    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        for (String sql : schema.createStatements()) {
            db.execSQL(sql);
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        schema.upgrade(db, oldVersion, newVersion);
    }

    /**
     * Table of the blocks of chunked uploads, one row per block of a file key, so an interrupted
     * upload resumes with the blocks that are still missing.
     */
    public static String createBlockTableSql() {
        return "CREATE TABLE IF NOT EXISTS Block (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "file_key TEXT, block_index INTEGER, start_offset INTEGER, end_offset INTEGER, "
            + "state INTEGER, context TEXT, created_at INTEGER)";
    }
}
