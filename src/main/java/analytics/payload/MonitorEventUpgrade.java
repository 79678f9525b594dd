/*
 * Holds the three t_monitor_event migration steps: the table is created at 9-to-10, error_code is
 * added at 10-to-11, and g_uuid at 13-to-14. Together they reach the column set that createTables
 * builds directly.
 */
package analytics.payload;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MonitorEventUpgrade implements BaseColumns {
    public static void createMonitorEventTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_monitor_event" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "app_key" + " TEXT NOT NULL," + "sdk_version" + " TEXT NOT NULL," + "app_version" + " TEXT NOT NULL," + "network" + " TEXT NOT NULL," + "carrier" + " TEXT NOT NULL," + "device_model" + " TEXT NOT NULL," + "language" + " TEXT NOT NULL," + "channel" + " TEXT NOT NULL," + "imei" + " TEXT NOT NULL," + "android_id" + " TEXT NOT NULL," + "iccid" + " TEXT NOT NULL," + "mac_addr" + " TEXT NOT NULL," + "http_code" + " INTEGER," + "resp_code" + " TEXT," + "elapse_time" + " DOUBLE," + "is_connect" + " INTEGER," + "type" + " INTEGER NOT NULL," + "event_id" + " TEXT," + "time" + " DOUBLE," + "params" + " TEXT)");
    }

    public static void addMonitorErrorCodeColumn(SQLiteDatabase database) {
        // SQLite only accepts an added NOT NULL column when it has a non-null default, so existing
        // rows get error_code 0.
        database.execSQL("ALTER TABLE " + "t_monitor_event" + " ADD COLUMN " + "error_code" + " INTEGER NOT NULL DEFAULT \'0\'");
    }

    public static void addMonitorGuuidColumn(SQLiteDatabase database) {
        // The fresh schema declares g_uuid NOT NULL, but this added column is nullable, so rows
        // from before the upgrade keep NULL there.
        database.execSQL("ALTER TABLE t_monitor_event ADD COLUMN g_uuid TEXT");
    }
}
