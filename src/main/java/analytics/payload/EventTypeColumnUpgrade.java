/*
 * Adds event_type to t_event in the 8-to-9 migration. SQLite needs the default '1' because the
 * added column is NOT NULL.
 */
package analytics.payload;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EventTypeColumnUpgrade implements BaseColumns {
    public static void addEventTypeColumn(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE " + "t_event" + " ADD COLUMN " + "event_type" + " TEXT NOT NULL DEFAULT \'1\'");
    }
}
