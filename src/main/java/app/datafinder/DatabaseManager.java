/*
 * Wraps a SQLiteOpenHelper fixed at schema version 1 that creates a single events table for stored
 * analytics events. Creation and downgrade share the same table definition; a downgrade wipes
 * every user table before recreating it, while an upgrade only logs. finalize closes the helper
 * when the manager is garbage collected.
 */
package app.datafinder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import datafinder.log.DataFinderLog;

import java.util.ArrayList;

public class DatabaseManager {

    public static DatabaseManager instance;

    public final OpenHelper openHelper;

    public DatabaseManager(Context context, String name) {
        // Opening a file whose stored version is higher than 1 triggers onDowngrade and with it
        // the loss of every table.
        openHelper = new OpenHelper(context, name, null, 1);
    }

    public class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The factory argument is ignored; passing null selects SQLite's default cursor.
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column is NOT NULL with a default, so an insert may omit any field;
            // AUTOINCREMENT keeps _id values from being reused after deletes.
            db.execSQL("CREATE TABLE events ( _id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT NOT NULL DEFAULT '', event_type INTEGER NOT NULL DEFAULT 0, event_source TEXT NOT NULL DEFAULT 0, time INTEGER NOT NULL DEFAULT 0, duration INTEGER NOT NULL DEFAULT 0, params TEXT NOT NULL DEFAULT '', device_info TEXT NOT NULL DEFAULT '', session_id INTEGER NOT NULL DEFAULT 0, event_persistent BOOL NOT NULL DEFAULT 0, event_log_id INTEGER NOT NULL DEFAULT 0, switch_state TEXT NOT NULL DEFAULT '', permission_state TEXT NOT NULL DEFAULT '', bssid TEXT NOT NULL DEFAULT 'no_wifi', geo_location_info TEXT NOT NULL DEFAULT '',event_priority INTEGER NOT NULL DEFAULT 0  );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The schema is left as it is on upgrade; only a warning is logged.
            DataFinderLog.instance.warnFormat("DataFinderDatabaseHelper", "====== unknown upgrade_from_%d_to_%d ======", oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Names are gathered and the cursor closed before any DROP, so sqlite_master is not
            // changed while it is being iterated.
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            ArrayList<String> names = new ArrayList<>();
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            cursor.close();
            for (String name : names) {
                // Skips SQLite's internal tables and Android's metadata tables, which are left in
                // place.
                if (!name.startsWith("sqlite_") && !name.startsWith("android_")) {
                    StringBuilder sql = new StringBuilder();
                    sql.append("DROP TABLE IF EXISTS ").append(name);
                    db.execSQL(sql.toString());
                    DataFinderLog.instance.info("DataFinderDatabaseHelper", "Clear database with:" + name);
                }
            }
            // Create the current version table.
            db.execSQL("CREATE TABLE events ( _id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT NOT NULL DEFAULT '', event_type INTEGER NOT NULL DEFAULT 0, event_source TEXT NOT NULL DEFAULT 0, time INTEGER NOT NULL DEFAULT 0, duration INTEGER NOT NULL DEFAULT 0, params TEXT NOT NULL DEFAULT '', device_info TEXT NOT NULL DEFAULT '', session_id INTEGER NOT NULL DEFAULT 0, event_persistent BOOL NOT NULL DEFAULT 0, event_log_id INTEGER NOT NULL DEFAULT 0, switch_state TEXT NOT NULL DEFAULT '', permission_state TEXT NOT NULL DEFAULT '', bssid TEXT NOT NULL DEFAULT 'no_wifi', geo_location_info TEXT NOT NULL DEFAULT '',event_priority INTEGER NOT NULL DEFAULT 0  );");
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (openHelper != null) {
                openHelper.close();
            }
        } catch (Exception e) {
            DataFinderLog.instance.error("DataFinderDatabaseHelper", "mOpenHelper.close failed: " + e.toString());
        }
        super.finalize();
    }
}
