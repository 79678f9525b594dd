/*
 * Schema for the token database: file "puff.db" at version 7, holding the token table from
 * PuffTokenMapper and a Block table. Only the token table has row mapping, and writeValues and
 * readRow ignore any other table.
 */
package app.puff.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.puff.store.PuffTokenStore.TokenItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PuffSchema implements PuffDbHelper.DbSchema {

    private static final int DB_VERSION = 7;

    private static final String DB_FILE_NAME = "puff.db";

    @Override
    public String getDatabaseName() {
        return DB_FILE_NAME;
    }

    @Override
    public int getVersion() {
        return DB_VERSION;
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Case 0 falls into case 1, so both add the suffix and isTest columns, and version 2 adds
        // only isTest. For example, oldVersion 1 runs two ALTERs, while oldVersion 5 runs none.
        switch (oldVersion) {
            case 0:
            case 1:
                db.execSQL("Alter table " + PuffTokenStore.TABLE_NAME + " add column " + " " + PuffTokenStore.SUFFIX + "  " + "TEXT "); // suffix
                db.execSQL("Alter table " + PuffTokenStore.TABLE_NAME + " add column " + " " + PuffTokenStore.IS_TEST + "  " + "TEXT "); // 是否是测试链路的 token
                break;
            case 2:
                db.execSQL("Alter table " + PuffTokenStore.TABLE_NAME + " add column " + " " + PuffTokenStore.IS_TEST + "  " + "TEXT ");
                break;
            default:
                break;
        }
        // After any upgrade, whatever the old version, the token table is emptied and Block is
        // dropped and recreated, so stored tokens and block rows do not survive a version change.
        db.execSQL("DELETE from " + PuffTokenStore.TABLE_NAME); //清空表
        db.execSQL("DROP TABLE IF EXISTS Block");
        db.execSQL("CREATE TABLE IF NOT EXISTS Block(`blockIndex` INTEGER NOT NULL DEFAULT 0,`offset` INTEGER NOT NULL DEFAULT 0,`blockSize` INTEGER NOT NULL DEFAULT 0,`filePath` TEXT,`uploadState` INTEGER NOT NULL DEFAULT 0, `recordKey` TEXT, `contexts` TEXT, `created_time` INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public <T> void writeValues(String tableName, T object, ContentValues values) {
        switch (tableName) {

            case PuffTokenStore.TABLE_NAME:
                // Objects that are not TokenItem leave values empty.
                if (object instanceof TokenItem) {
                    PuffTokenMapper.fillValues(object, values);
                }

                break;

        }

    }

    @Override
    public <T> T readRow(String tableName, Cursor cursor) {
        switch (tableName) {
            case PuffTokenStore.TABLE_NAME:
                // Unchecked cast: the caller's T must be TokenItem for the token table; other
                // tables return null, which queryRows drops.
                return (T) PuffTokenMapper.fromCursor(cursor);
        }
        return null;
    }

    @Override
    public List<String> createStatements() {
        List<String> statements = new ArrayList<>(Arrays.asList(PuffTokenMapper.createTableSql()));

        statements.add(PuffDbHelper.createBlockTableSql());


        return statements;
    }
}
