/*
 * Adds the nullable source column to t_launch in the 12-to-13 migration, so older launch rows read
 * back source as NULL.
 */
package analytics.payload;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class LaunchSourceColumnUpgrade implements BaseColumns {
    public static void addLaunchSourceColumn(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE " + "t_launch" + " ADD COLUMN " + "source" + " TEXT");
    }
}
