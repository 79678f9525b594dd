/*
 * Converts TokenItem objects to and from rows of the token table. The token array is stored as one
 * Gson JSON string and isTest as the text "1" or "0". It also supplies the table's CREATE
 * statement, whose column names match the ones read and written here.
 */
package app.puff.store;

import static app.puff.store.PuffTokenStore.EXPIRE_TIME_MILLIS;
import static app.puff.store.PuffTokenStore.IS_TEST;
import static app.puff.store.PuffTokenStore.SUFFIX;
import static app.puff.store.PuffTokenStore.TABLE_NAME;
import static app.puff.store.PuffTokenStore.TAG;
import static app.puff.store.PuffTokenStore.TOKENS;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.renvozo.puff.Puff;

import app.upload.service.CallTracker;
import app.puff.store.PuffTokenStore.TokenItem;

public class PuffTokenMapper {

    public static <T> void fillValues(T object, ContentValues values) {
        // The cast relies on the caller having checked for TokenItem, as PuffSchema.writeValues
        // does; id is not written, so SQLite assigns it.
        TokenItem item = (TokenItem) object;
        values.put(TAG, item.tag);
        values.put(SUFFIX, item.suffix);
        // isTest is stored as text so that queries can match it against "1" or "0".
        values.put(IS_TEST, item.isTest ? "1" : "0");
        values.put(EXPIRE_TIME_MILLIS, item.expireTimemillis);
        values.put(TOKENS, CallTracker.getGson().toJson(item.tokens));
    }

    public static String[] createTableSql() {
        // @formatter:off
        return new String[] {
                "CREATE TABLE " + TABLE_NAME + "(" //
                        + BaseColumns._ID + " " + "INTEGER" + " PRIMARY KEY AUTOINCREMENT" + "," //
                        + TAG + " " + "TEXT" + ","//
                        + SUFFIX + " " + "TEXT" + ","//
                        + IS_TEST + " " + "TEXT" + ","//
                        + EXPIRE_TIME_MILLIS + " " + "INTEGER" + ","//
                        + TOKENS + " " + "TEXT" //
                        + ")",//
        };
        // @formatter:on
    }

    public static TokenItem fromCursor(Cursor cursor) {
        String tokensJson = cursor.getString(cursor.getColumnIndex(TOKENS));
        // Gson rebuilds the array from the stored JSON. The cursor must come from a SELECT that
        // includes every column read below.
        Puff.PuffToken[] tokens = CallTracker.getGson().fromJson(tokensJson, Puff.PuffToken[].class);

        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

        // The constructor derives expiry and suffix from the first token; the stored values read
        // next overwrite both.
        TokenItem item = new TokenItem(tokens);
        item.id = id;
        item.tag = cursor.getString(cursor.getColumnIndex(TAG));
        item.suffix = cursor.getString(cursor.getColumnIndex(SUFFIX));
        // Only the text "1" maps to true.
        item.isTest = cursor.getString(cursor.getColumnIndex(IS_TEST)).equals("1");

        item.expireTimemillis = cursor.getLong(cursor.getColumnIndex(EXPIRE_TIME_MILLIS));
        return item;
    }
}
