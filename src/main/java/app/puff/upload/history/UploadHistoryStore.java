/*
 * Stores the per-block progress of chunked uploads in SQLite. insertBlock adds a row per block,
 * updateBlock changes its state, loadHistory reads a file's blocks back in index order, and
 * countSuccess counts those in state 1. Every method is synchronized on the class and opens the
 * database through db, so calls from different threads run one at a time. removeHistory and
 * finishHistory clear all rows of a file key.
 */
package app.puff.upload.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;

import java.util.ArrayList;
import java.util.List;

import app.puff.store.PuffDbHelper;
import app.puff.store.PuffSchema;
import app.puff.upload.record.UploadRecord;

/**
 * The blocks of chunked uploads in the Block table of puff.db, keyed by the file's key.
 */
public final class UploadHistoryStore {
    static final String TABLE = "Block";

    private UploadHistoryStore() {
    }

    public static synchronized SQLiteDatabase db(Context context) {
        // A new PuffSchema is passed only while PuffDbHelper has no instance yet; after that,
        // getInstance receives null.
        return PuffDbHelper.getInstance(context, PuffDbHelper.instance != null ? null : new PuffSchema())
            .getWritableDatabase();
    }

    public static synchronized List<UploadRecord> loadHistory(Context context, Puff.PuffServer server,
                                                              String fileKey, PuffBean bean) {
        List<UploadRecord> records = new ArrayList<>();
        // Rows with a negative block_index are left out. Try-with-resources closes the cursor, and
        // a key with no rows gives an empty list.
        try (Cursor cursor = db(context).rawQuery("SELECT _id, block_index, start_offset, end_offset, state, "
            + "created_at FROM " + TABLE + " WHERE file_key = ? AND block_index >= 0 ORDER BY block_index",
            new String[]{fileKey})) {
            while (cursor.moveToNext()) {
                UploadRecord record = new UploadRecord();
                record.id = cursor.getLong(0);
                record.blockIndex = cursor.getInt(1);
                record.startOffset = cursor.getLong(2);
                record.endOffset = cursor.getLong(3);
                record.state = cursor.getInt(4);
                record.createdAt = cursor.getLong(5);
                // The key and path come from the arguments, not from columns of the table.
                record.cacheKey = fileKey;
                record.filePath = bean.getFilePath();
                records.add(record);
            }
        }
        return records;
    }

    public static synchronized void insertBlock(Context context, UploadRecord record) {
        ContentValues values = new ContentValues();
        values.put("file_key", record.cacheKey);
        values.put("block_index", record.blockIndex);
        values.put("start_offset", record.startOffset);
        values.put("end_offset", record.endOffset);
        values.put("state", record.state);
        values.put("created_at", record.createdAt);
        // The new row id goes back into the record; SQLiteDatabase.insert returns -1 when the
        // insert fails.
        record.id = db(context).insert(TABLE, null, values);
    }

    public static synchronized void updateBlock(Context context, UploadRecord record) {
        ContentValues values = new ContentValues();
        values.put("state", record.state);
        // Only the state changes, and the row is found by key and block index rather than by id.
        db(context).update(TABLE, values, "file_key = ? AND block_index = ?",
            new String[]{record.cacheKey, String.valueOf(record.blockIndex)});
    }

    public static synchronized int countSuccess(Context context, String fileKey) {
        try (Cursor cursor = db(context).rawQuery("SELECT COUNT(*) FROM " + TABLE
            + " WHERE file_key = ? AND block_index >= 0 AND state = 1", new String[]{fileKey})) {
            // Example: blocks 0 to 3 with states 1, 1, 0, 1 give a count of 3.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public static synchronized void removeHistory(Context context, String fileKey) {
        // Deletes every row of the key, including any with a negative block_index.
        db(context).delete(TABLE, "file_key = ?", new String[]{fileKey});
    }

    /** The file is made on the server: its blocks are no longer needed. */
    public static synchronized void finishHistory(Context context, String fileKey) {
        removeHistory(context, fileKey);
    }
}
