/*
 * Creates t_wifi in the 11-to-12 migration with the same definition createTables uses, so IF NOT
 * EXISTS leaves an existing table alone.
 */
package analytics.payload;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class WifiTableUpgrade implements BaseColumns {
    public static void createWifiTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_wifi" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "session_id" + " TEXT NOT NULL, " + "name" + " TEXT DEFAULT NULL, " + "time" + " INTEGER DEFAULT NULL)");
    }
}
