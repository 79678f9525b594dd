/*
 * Creates t_event_type with the same definition createTables uses, so IF NOT EXISTS leaves an
 * existing table untouched in the 8-to-9 migration.
 */
package analytics.payload;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EventTypeTable implements BaseColumns {
    public static void createEventTypeTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_event_type" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "event_id" + " TEXT NOT NULL)");
    }
}
