/*
 * Stores analytics events and session markers in a local SQLite database through a nested
 * SQLiteOpenHelper at schema version 5. getInstance lazily builds one shared instance over
 * "teemo.db", and getReadableDb/getWritableDb open the file, which is when the helper creates,
 * upgrades or downgrades it. Upgrades run one version step at a time, and the step to version 2
 * rewrites the newest events so that session start and end markers become rows of a sessions
 * table. A downgrade drops every non-system table and rebuilds the schema. EventRecord carries one
 * row read from a cursor during that rewrite.
 */
package teemo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import analytics.reporting.TeemoLogger;

import java.util.ArrayList;
import java.util.List;

public class EventDatabase {
    /**
     * Static and set by every constructor from the overridable getTag(), so the most recently
     * built database, base or test, decides the tag used in all log calls of this class.
     */
    public static String TAG = null;
    public final EventOpenHelper openHelper;
    public static EventDatabase instance;

    public EventDatabase(Context context, String dbName) {
        this.openHelper = new EventOpenHelper(context, dbName, null, 5);
        TAG = getTag();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; only the first call uses its
     * context, and later calls get the existing object whatever they pass.
     */
    public synchronized static EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context, "teemo.db");

        }
        return instance;
    }

    /**
     * Delegates to the helper, so the first call opens the file and may first run onCreate,
     * onUpgrade or onDowngrade.
     */
    public SQLiteDatabase getReadableDb() {
        return this.openHelper.getReadableDatabase();
    }

    public String getTag() {
        return "EventDatabaseHelper";
    }

    public SQLiteDatabase getWritableDb() {
        return this.openHelper.getWritableDatabase();
    }

    @Override
    public void finalize() throws Throwable {
        // Closes the helper when the object is collected; a failure is only logged, so
        // super.finalize() still runs.
        try {
            if (this.openHelper != null) {
                this.openHelper.close();
            }
        } catch (Exception e) {
            TeemoLogger.error(TAG, "mOpenHelper.close failed: " + e.toString());
        }

        super.finalize();
    }

    public class EventOpenHelper extends SQLiteOpenHelper {
        public EventOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public final void createEventsTable(SQLiteDatabase db) {
            // Builds the full version 5 schema in one statement, so a new database needs no
            // upgrade steps.
            String[] parts = {"CREATE TABLE events ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ", "event_id TEXT NOT NULL DEFAULT '', ", "event_type INTEGER NOT NULL DEFAULT 0, ", "event_source TEXT NOT NULL DEFAULT 0, ", "time INTEGER NOT NULL DEFAULT 0, ", "duration INTEGER NOT NULL DEFAULT 0, ", "params TEXT NOT NULL DEFAULT '', ", "device_info TEXT NOT NULL DEFAULT '', ", "session_id INTEGER NOT NULL DEFAULT 0, ", "event_persistent BOOL NOT NULL DEFAULT 0, ", "event_log_id INTEGER NOT NULL DEFAULT 0, ", "switch_state TEXT NOT NULL DEFAULT '', ", "permission_state TEXT NOT NULL DEFAULT '', ", "bssid TEXT NOT NULL DEFAULT 'no_wifi', ", "geo_location_info TEXT NOT NULL DEFAULT '',", "event_priority INTEGER NOT NULL DEFAULT 0", "  );"};
            StringBuilder builder = new StringBuilder();

            for (String part : parts) {
                builder.append(part);
            }
            db.execSQL(builder.toString());
        }

        public final void createSessionsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sessions(session_id INTEGER PRIMARY KEY AUTOINCREMENT, session_value TEXT NOT NULL DEFAULT '');");
        }

        /**
         * Step from version 1 to 2: adds the newer event columns, reads the newest events, empties
         * the table and reinserts them, turning session markers into sessions rows. It expects
         * sessions to exist already.
         */
        public final void migrateEventsToV2(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE events ADD COLUMN session_id INTEGER NOT NULL DEFAULT 0;");//库中新增session_id int
            db.execSQL("ALTER TABLE events ADD COLUMN event_persistent BOOL NOT NULL DEFAULT 0;");//库中新增event_persistent bool
            db.execSQL("ALTER TABLE events ADD COLUMN event_log_id INTEGER NOT NULL DEFAULT 0;");//库中新增event_log_id int
            db.execSQL("ALTER TABLE events ADD COLUMN switch_state TEXT NOT NULL DEFAULT '';");
            db.execSQL("ALTER TABLE events ADD COLUMN permission_state TEXT NOT NULL DEFAULT '';");
            db.execSQL("ALTER TABLE events ADD COLUMN bssid TEXT NOT NULL DEFAULT 'no_wifi';");

            // Keeps at most the 500 highest _id rows. With 1200 rows the offset is 700, so the
            // 701st to 1200th rows are read. With 300 rows the offset is -200, which SQLite treats
            // as 0, so all 300 are read.
            String sql = "SELECT * from events ORDER BY _id ASC LIMIT " + 500 + " offset (SELECT count(_id) from events)-500";
            Cursor cursor = db.rawQuery(sql, null);
            List<EventRecord> eventRecords = new ArrayList<>(cursor.getCount());

            try {
                while (cursor.moveToNext()) {
                    EventRecord eventRecord = new EventRecord(cursor);
                    eventRecords.add(eventRecord);
                }
            } finally {
                cursor.close();
            }
            // Removes every row, including those older than the 500 kept; the kept rows come back
            // with new _id values in the same order.
            db.execSQL("DELETE from events");
            // Row id of the currently open session; 0 means the following events are outside any
            // session.
            long sessionRowId = 0;

            for (int i = 0, len = eventRecords.size(); i < len; i++) {
                EventRecord eventRecord = eventRecords.get(i);

                // -101：会话开始，-102：会话结束
                if (EventRecord.getEventType(eventRecord) == -101) {
                    // A start marker's event_id becomes session_value, and its new rowid tags the
                    // events that follow; markers are not copied back into events. Example:
                    // start(X), A, B, end, C gives sessions rows 1 "X" and 2 "", with A and B at
                    // session_id 1 and C at 0.
                    String sessionValue = EventRecord.getEventId(eventRecord);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("session_value", sessionValue);
                    sessionRowId = db.insert("sessions", null, contentValues);
                } else if (EventRecord.getEventType(eventRecord) == -102) {
                    // An end marker still adds an empty sessions row, then resets the id so that
                    // later events get session_id 0.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("session_value", "");
                    db.insert("sessions", null, contentValues);
                    sessionRowId = 0;
                } else {
                    ContentValues insertValues = new ContentValues();
                    insertValues.put("event_id", EventRecord.getEventId(eventRecord));
                    insertValues.put("event_type", EventRecord.getEventType(eventRecord));
                    insertValues.put("event_source", EventRecord.getEventSource(eventRecord));
                    insertValues.put("time", EventRecord.getTime(eventRecord));
                    insertValues.put("duration", EventRecord.getDuration(eventRecord));
                    insertValues.put("params", EventRecord.getParams(eventRecord));
                    insertValues.put("device_info", EventRecord.getDeviceInfo(eventRecord));
                    insertValues.put("session_id", sessionRowId);
                    // event_log_id comes from EventStore.getCurrentTime() at migration time, not
                    // from the old row.
                    long currentTime = EventStore.getCurrentTime();
                    insertValues.put("event_log_id", currentTime);
                    db.insert("events", null, insertValues);
                }
            }
        }

        /**
         * Runs for the step from version 2 to 3; existing rows get ''.
         */
        public final void addGeoLocationColumn(SQLiteDatabase db){
            db.execSQL("ALTER TABLE events ADD COLUMN geo_location_info TEXT NOT NULL DEFAULT '';");
        }

        /**
         * Runs for the step from version 4 to 5; existing rows get priority 0.
         */
        public final void addEventPriorityColumn(SQLiteDatabase db){ db.execSQL("ALTER TABLE events ADD COLUMN event_priority INTEGER NOT NULL DEFAULT 0;");}

        @Override
        public void onCreate(SQLiteDatabase db) {
            createEventsTable(db);
            createSessionsTable(db);
        }

        //数据库降级，清空本地数据库
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            List<String> tableNames = new ArrayList<>();
            while (cursor.moveToNext()) {
                tableNames.add(cursor.getString(0));
            }
            cursor.close();
            for (String tableName : tableNames) {
                // Skips internal tables such as sqlite_sequence, which AUTOINCREMENT uses, and
                // android_metadata; every other table and its data is dropped before onCreate
                // rebuilds the schema.
                if (!tableName.startsWith("sqlite_") && !tableName.startsWith("android_")) {
                    db.execSQL("DROP TABLE IF EXISTS " + tableName);
                    TeemoLogger.warn(TAG,"Clear database with:" + tableName);
                }
            }
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A database at version 3 is not stepped: both tables are dropped and recreated with
            // the current schema, losing all stored events and sessions.
            if (oldVersion == 3) {
                db.execSQL("DROP TABLE IF EXISTS events");
                createEventsTable(db);
                db.execSQL("DROP TABLE IF EXISTS sessions");
                createSessionsTable(db);
            } else {
                // After the increment, oldVersion names the target of the step, so oldVersion == 2
                // is the 1→2 step; starting from 1 runs the steps to 2, 3, 4 and 5 in order.
                while (oldVersion < newVersion) {
                    oldVersion++;
                    TeemoLogger.info(TAG, "====== upgrade_from_%d_to_%d ======", oldVersion - 1, oldVersion);

                    if (oldVersion == 2) {
                        // Sessions must exist before migrateEventsToV2, which inserts into it.
                        createSessionsTable(db);

                        try {
                            migrateEventsToV2(db);
                        } catch (Exception e) {
                            e.printStackTrace();
                            db.execSQL("DROP TABLE IF EXISTS events");
                            createEventsTable(db);
                            oldVersion = newVersion;
                        }
                    }else if(oldVersion == 3){
                        addGeoLocationColumn(db);
                    }else if(oldVersion == 4){
                        // 版本4无表结构变更
                    }else if(oldVersion == 5){
                        addEventPriorityColumn(db);
                    }
                    TeemoLogger.info(TAG, "====== end of upgrade_from_%d_to_%d ======", oldVersion - 1, oldVersion);
                }
            }
        }
    }

    public static class EventRecord {
        //事件类型
        public int eventType;
        //事件id
        public String eventId;
        //事件来源
        public String eventSource;
        //事件发生时的时间戳
        public long time;
        //事件时长
        public int duration;
        //事件参数
        public String params;
        //设备信息
        public String deviceInfo;

        /**
         * Each lookup uses getColumnIndexOrThrow, so a row that lacks one of these columns throws
         * IllegalArgumentException.
         */
        public EventRecord(Cursor cursor) {
            cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            eventId = cursor.getString(cursor.getColumnIndexOrThrow("event_id"));
            eventType = cursor.getInt(cursor.getColumnIndexOrThrow("event_type"));
            eventSource = cursor.getString(cursor.getColumnIndexOrThrow("event_source"));
            time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
            params = cursor.getString(cursor.getColumnIndexOrThrow("params"));
            deviceInfo = cursor.getString(cursor.getColumnIndexOrThrow("device_info"));
        }

        public static int getEventType(EventRecord eventRecord) {
            return eventRecord.eventType;
        }

        public static String getEventId(EventRecord eventRecord) {
            return eventRecord.eventId;
        }

        public static String getEventSource(EventRecord eventRecord) {
            return eventRecord.eventSource;
        }

        public static long getTime(EventRecord eventRecord) {
            return eventRecord.time;
        }

        public static int getDuration(EventRecord eventRecord) {
            return eventRecord.duration;
        }

        public static String getParams(EventRecord eventRecord) {
            return eventRecord.params;
        }

        public static String getDeviceInfo(EventRecord eventRecord) {
            return eventRecord.deviceInfo;
        }
    }
}
