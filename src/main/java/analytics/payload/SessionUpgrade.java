/*
 * Holds the two t_session migration steps: app_version and network at 8-to-9, and ab_codes with
 * the Wi-Fi delete trigger at 11-to-12.
 */
package analytics.payload;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SessionUpgrade implements BaseColumns {
    public static void addAbCodesAndWifiTrigger(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE " + "t_session" + " ADD COLUMN " + "ab_codes" + " TEXT");
        // This CREATE TRIGGER has no IF NOT EXISTS, so the step fails if a trigger with that name
        // already exists.
        database.execSQL("CREATE TRIGGER trigger_auto_delete_wifi AFTER DELETE ON t_session BEGIN DELETE FROM t_wifi WHERE session_id =  OLD.session_id; END");
    }

    public static void addSessionVersionNetworkColumns(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE " + "t_session" + " ADD COLUMN " + "app_version" + " TEXT");
        database.execSQL("ALTER TABLE " + "t_session" + " ADD COLUMN " + "network" + " TEXT");
    }
}
