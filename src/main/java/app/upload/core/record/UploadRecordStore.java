/*
 * Persists per-block upload contexts and a per-file result in the Block table of the upload
 * history database, keyed by file key and block index. Block rows use indexes from 0 up and are
 * written through saveBlockContext. loadBlockContexts reads them back sorted by index. saveResult
 * keeps a single row at index -1 per file, which the block query leaves out.
 */
package app.upload.core.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.puff.upload.history.UploadHistoryStore;

/**
 * The server's context string of each block (answer of mkblk/bput), which mkfile sends back in
 * block order, and the file's final result (row with block index -1).
 */
public final class UploadRecordStore {
    private static final String TABLE = "Block";

    private UploadRecordStore() {
    }

    /**
     * Updates first and inserts only when no row matched, so saving the same block again replaces
     * its context instead of adding a row.
     */
    public static void saveBlockContext(Context context, int blockIndex, String fileKey, String blockContext) {
        ContentValues values = new ContentValues();
        values.put("context", blockContext);
        int rows = UploadHistoryStore.db(context).update(TABLE, values, "file_key = ? AND block_index = ?",
            new String[]{fileKey, String.valueOf(blockIndex)});
        // A new row starts in state 0 with the current time; an update leaves both columns as they
        // were.
        if (rows == 0) {
            values.put("file_key", fileKey);
            values.put("block_index", blockIndex);
            values.put("state", 0);
            values.put("created_at", System.currentTimeMillis());
            UploadHistoryStore.db(context).insert(TABLE, null, values);
        }
    }

    public static String getBlockContext(Context context, int blockIndex, String fileKey) {
        try (Cursor cursor = UploadHistoryStore.db(context).rawQuery("SELECT context FROM " + TABLE
            + " WHERE file_key = ? AND block_index = ?", new String[]{fileKey, String.valueOf(blockIndex)})) {
            // Returns null when the block has no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The file key as record id, and the contexts of its blocks in block order. */
    public static Pair<String, List<String>> loadBlockContexts(Context context, String fileKey) {
        List<String> contexts = new ArrayList<>();
        // The block_index >= 0 filter keeps the -1 result row out. A block that was never saved
        // leaves no placeholder, so the list is then shorter than the block count.
        try (Cursor cursor = UploadHistoryStore.db(context).rawQuery("SELECT context FROM " + TABLE
            + " WHERE file_key = ? AND block_index >= 0 ORDER BY block_index", new String[]{fileKey})) {
            while (cursor.moveToNext()) {
                contexts.add(cursor.getString(0));
            }
        }
        return new Pair<>(fileKey, contexts);
    }

    public static void saveResult(Context context, String fileKey, int result) {
        ContentValues values = new ContentValues();
        values.put("file_key", fileKey);
        values.put("block_index", -1);
        values.put("state", result);
        values.put("created_at", System.currentTimeMillis());
        // Deleting before inserting keeps one result row per file; a repeated call replaces both
        // state and time.
        UploadHistoryStore.db(context).delete(TABLE, "file_key = ? AND block_index = -1", new String[]{fileKey});
        UploadHistoryStore.db(context).insert(TABLE, null, values);
    }
}
