/*
 * Manages the local SQLite analytics store. It builds the version-14 schema, migrates or rebuilds
 * older files, and reads finished sessions with their events, launches, pages and Wi-Fi rows into
 * one UploadPayload. queryDataEntity collects sessions first and then uses that session list to
 * fetch pages and Wi-Fi per session, while events and launches come from joins against t_session.
 * Schema work funnels into createTables, wrapped by createTablesSafely, which drops every known
 * table before recreating it, so any rebuild discards stored data. onUpgrade walks migrateVersion
 * one version at a time inside a single transaction and falls back to a rebuild if a step throws.
 */
package analytics.payload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AnalyticsDatabaseHelper extends SQLiteOpenHelper {
    public AnalyticsDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares the fixed version 14 with the file's stored version on first
        // open and picks onCreate, onUpgrade or onDowngrade. A new version needs a matching case
        // in migrateVersion, because unmatched old versions fall to its no-op default.
        super(context, "AnalyticsSdk.db", null, 14);
    }

    /**
     * Builds the payload in four passes over one open database: complete sessions, events with
     * their params, launches, then pages and Wi-Fi for each session already collected. A session
     * is complete only when session_id, start_time and end_time are set and end_time >=
     * start_time. The joined queries repeat that test on t_session, so rows tied to an open or
     * inconsistent session are left out. An empty database still yields a payload built from
     * config.
     */
    public UploadPayload queryDataEntity(UploadConfig config) {
        UploadPayload dataEntity;
        SQLiteDatabase database;
        database = getWritableDatabase();
        dataEntity = new UploadPayload(config);
        Cursor cursor = database.rawQuery("SELECT * FROM t_session WHERE session_id IS NOT NULL AND start_time IS NOT NULL AND end_time IS NOT NULL AND end_time >= start_time", null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                SessionEntity sessionEntity = new SessionEntity();
                sessionEntity.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                sessionEntity.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                sessionEntity.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                sessionEntity.appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
                sessionEntity.network = cursor.getString(cursor.getColumnIndex("network"));
                sessionEntity.abCodes = cursor.getString(cursor.getColumnIndex("ab_codes"));
                dataEntity.addSession(sessionEntity);
            }

            cursor.close();
        }

        // The inner join drops events whose session_id matches no session and applies the
        // completeness test to the parent session. The events themselves only need event_id and
        // start_time.
        cursor = database.rawQuery("SELECT events._id, events.event_id, events.session_id, events.start_time, events.duration, events.event_type FROM " + "t_event AS events INNER JOIN " + "t_session AS sessions ON events.session_id = " + "sessions.session_id " + "WHERE events.event_id IS NOT NULL AND events.start_time IS NOT NULL AND " + "sessions.start_time IS NOT NULL AND sessions.end_time IS NOT NULL AND sessions.end_time >= sessions.start_time", null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                EventEntity eventEntity = new EventEntity();
                // _id is read so params can be matched to this exact event row rather than to
                // every event that shares the same event_id.
                eventEntity.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                eventEntity.eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                eventEntity.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                eventEntity.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                eventEntity.duration = cursor.getDouble(cursor.getColumnIndex("duration"));
                eventEntity.eventType = cursor.getString(cursor.getColumnIndex("event_type"));
                // Params are keyed by both the event's row id and its event_id. rowId + "" gives
                // the string form that selection arguments need, e.g. row 42 binds as "42". This
                // costs one extra query per event.
                Cursor paramCursor = database.rawQuery("SELECT * FROM t_param WHERE event_minor_id = ? AND event_id = ?", new String[]{eventEntity.rowId + "", eventEntity.eventId});
                if (paramCursor != null) {
                    while(paramCursor.moveToNext()) {
                        ParamEntity paramEntity = new ParamEntity();
                        paramEntity.paramName = paramCursor.getString(paramCursor.getColumnIndex("param_name"));
                        paramEntity.paramValue = paramCursor.getString(paramCursor.getColumnIndex("param_value"));
                        eventEntity.params.add(paramEntity);
                    }

                    paramCursor.close();
                }

                dataEntity.addEvent(eventEntity);
            }

            cursor.close();
        }

        // Launches also need a positive duration, so a launch stored with duration 0 or below is
        // skipped even when its session is complete.
        cursor = database.rawQuery("SELECT launches.session_id, launches.start_time, launches.duration, launches.source FROM " + "t_launch AS launches" + " INNER JOIN " + "t_session AS sessions ON launches.session_id = " + "sessions.session_id " + "WHERE launches.session_id IS NOT NULL AND launches.start_time IS NOT NULL AND launches.duration > 0 AND " + "sessions.start_time IS NOT NULL AND sessions.end_time IS NOT NULL AND sessions.end_time >= sessions.start_time", null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                LaunchEntity entity = new LaunchEntity();
                entity.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                entity.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                entity.duration = cursor.getDouble(cursor.getColumnIndex("duration"));
                entity.source = cursor.getString(cursor.getColumnIndex("source"));
                dataEntity.addLaunch(entity);
            }

            cursor.close();
        }

        // Pages and Wi-Fi are looked up per session from the first-pass list, so only complete
        // sessions get them, at two queries per session.
        Iterator iterator = dataEntity.getSessions().iterator();
        while(iterator.hasNext()) {
            SessionEntity sessionEntity = (SessionEntity)iterator.next();
            // The join repeats the session completeness test. Pages need only a start_time here,
            // so their end_time column may be NULL.
            cursor = database.rawQuery("SELECT pages.session_id, pages.page_id, " + "pages.start_time, " + "pages.end_time FROM " + "t_page" + " AS pages INNER JOIN " + "t_session" + " AS sessions ON pages.session_id = sessions.session_id " + "WHERE pages.session_id = ?" + " AND pages.start_time IS NOT NULL AND " + "sessions.start_time IS NOT NULL AND sessions.end_time IS NOT NULL AND sessions.end_time >= sessions.start_time", new String[]{sessionEntity.sessionId});
            if (cursor != null) {
                // One SessionWithPages is added per session even when no page rows match, so such
                // sessions carry an empty page list.
                SessionWithPages page = new SessionWithPages();
                page.sessionId = sessionEntity.sessionId;
                while(cursor.moveToNext()) {
                    PageEntity entity = new PageEntity();
                    entity.sessionId = sessionEntity.sessionId;
                    entity.pageId = cursor.getString(cursor.getColumnIndex("page_id"));
                    entity.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                    entity.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                    page.pages.add(entity);
                }

                dataEntity.addPage(page);
                cursor.close();
            }

            // queryWifiEntities returns null when the session has no Wi-Fi rows, and nothing is
            // added in that case.
            Collection<WifiEntity> wifis = queryWifiEntities(database, sessionEntity);
            if (wifis != null) {
                dataEntity.addWifis(wifis);
            }
        }

        return dataEntity;
    }

    /**
     * Returns the Wi-Fi rows for one session, or null both when rawQuery gives no cursor and when
     * no row matches, so callers must treat null as empty. Column indexes are looked up once after
     * the first row is confirmed. The do-while then consumes that first row before advancing.
     */
    @Nullable
    public final Collection<WifiEntity> queryWifiEntities(SQLiteDatabase database, SessionEntity sessionEntity) {
        String sql = "SELECT session_id, " + "name" + ", " + "time" + " FROM " + "t_wifi" + " WHERE " + "session_id" + " = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{sessionEntity.sessionId});
        if (cursor == null) {
            return null;
        }

        Collection<WifiEntity> list = null;
        if (cursor.moveToNext()) {
            list = new ArrayList<WifiEntity>();
            int nameIndex = cursor.getColumnIndex("name");
            int timeIndex = cursor.getColumnIndex("time");

            do {
                WifiEntity entity = new WifiEntity();
                entity.sessionId = sessionEntity.sessionId;
                entity.name = cursor.getString(nameIndex);
                entity.time = cursor.getLong(timeIndex);
                list.add(entity);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Rebuilds the full version-14 schema from nothing. Every table is dropped first, so calling
     * this on a populated database erases all stored analytics data.
     */
    public final void createTables(SQLiteDatabase database) {
        // Dropping a table in SQLite also removes its triggers. That is why the CREATE TRIGGER
        // statements below can omit IF NOT EXISTS and still succeed on a repeat rebuild.
        database.execSQL("DROP TABLE IF EXISTS " + "t_wifi");
        database.execSQL("DROP TABLE IF EXISTS " + "t_session");
        database.execSQL("DROP TABLE IF EXISTS " + "t_event");
        database.execSQL("DROP TABLE IF EXISTS " + "t_launch");
        database.execSQL("DROP TABLE IF EXISTS " + "t_param");
        database.execSQL("DROP TABLE IF EXISTS " + "t_page");
        database.execSQL("DROP TABLE IF EXISTS " + "t_event_type");
        database.execSQL("DROP TABLE IF EXISTS " + "t_monitor_event");
        // t_session.end_time may stay NULL, and queryDataEntity only reads a session once end_time
        // is set and not before start_time.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_session" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "session_id" + " TEXT NOT NULL," + "start_time" + " INTEGER NOT NULL," + "end_time" + " INTEGER DEFAULT NULL," + "state" + " INTEGER DEFAULT 0," + "app_version" + " TEXT," + "network" + " TEXT," + "ab_codes" + " TEXT)");
        // event_type defaults to the string '1', the same default the 8-to-9 migration gives older
        // rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_event" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "session_id" + " TEXT NOT NULL," + "event_id" + " TEXT NOT NULL," + "start_time" + " INTEGER NOT NULL," + "end_time" + " INTEGER NOT NULL," + "duration" + " DOUBLE DEFAULT 0," + "event_type" + " TEXT NOT NULL DEFAULT '1')");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_launch" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "start_time" + " INTEGER NOT NULL," + "end_time" + " INTEGER NOT NULL," + "session_id" + " TEXT NOT NULL," + " duration" + " DOUBLE DEFAULT 0," + "source" + " TEXT )");
        // t_param has no foreign key. It is tied to t_event by event_id together with
        // event_minor_id, which holds the owning event's _id.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_param" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "param_name" + " TEXT NOT NULL," + "param_value" + " TEXT NOT NULL," + "event_id" + " TEXT NOT NULL," + "event_minor_id" + " INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_page" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "session_id" + " TEXT NOT NULL, " + "page_id" + " TEXT NOT NULL, " + "start_time" + " INTEGER NOT NULL," + "end_time" + " INTEGER DEFAULT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_wifi" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "session_id" + " TEXT NOT NULL, " + "name" + " TEXT DEFAULT NULL, " + "time" + " INTEGER DEFAULT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_event_type" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "event_id" + " TEXT NOT NULL)");
        // This fresh definition already includes error_code and g_uuid, which upgraded databases
        // only gain through the 10-to-11 and 13-to-14 steps.
        database.execSQL("CREATE TABLE IF NOT EXISTS t_monitor_event(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_key TEXT NOT NULL,sdk_version TEXT NOT NULL,app_version TEXT NOT NULL,network TEXT NOT NULL,carrier TEXT NOT NULL,device_model TEXT NOT NULL,language TEXT NOT NULL,channel TEXT NOT NULL,imei TEXT NOT NULL,android_id TEXT NOT NULL,iccid TEXT NOT NULL,g_uuid TEXT NOT NULL,mac_addr TEXT NOT NULL,http_code INTEGER,resp_code TEXT,elapse_time DOUBLE,is_connect INTEGER,type INTEGER NOT NULL,event_id TEXT,time DOUBLE,params TEXT,error_code INTEGER NOT NULL DEFAULT '0')");
        // Deleting a session cascades by trigger to its events, launches, pages and Wi-Fi rows,
        // and deleting an event cascades to its params. Removing t_session rows therefore clears
        // their dependent data.
        database.execSQL("CREATE TRIGGER trigger_auto_delete_event AFTER DELETE ON t_session BEGIN DELETE FROM t_event WHERE session_id = OLD.session_id; END");
        database.execSQL("CREATE TRIGGER trigger_auto_delete_launch AFTER DELETE ON t_session BEGIN DELETE FROM t_launch WHERE session_id = OLD.session_id; END");
        database.execSQL("CREATE TRIGGER trigger_auto_delete_page AFTER DELETE ON t_session BEGIN DELETE FROM t_page WHERE session_id =  OLD.session_id; END");
        database.execSQL("CREATE TRIGGER trigger_auto_delete_wifi AFTER DELETE ON t_session BEGIN DELETE FROM t_wifi WHERE session_id =  OLD.session_id; END");
        database.execSQL("CREATE TRIGGER trigger_auto_delete_param AFTER DELETE ON t_event BEGIN DELETE FROM t_param WHERE event_id = OLD.event_id AND event_minor_id = OLD._id; END");
    }

    /**
     * Applies upgrade steps one version at a time, recursing with the next number until oldVersion
     * reaches newVersion. For example, old 11 and new 14 runs the 11, 12 and 13 steps, then stops
     * when the recursive call sees 14 >= 14. Versions 1 to 7 are rebuilt rather than migrated, and
     * any other value, such as 0 or 14 and above, changes nothing.
     */
    public final void migrateVersion(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion >= newVersion) {
            return;
        }

        switch (oldVersion) {
            // The 8-to-9 step adds app_version and network to t_session and event_type to t_event,
            // and creates t_event_type.
            case 8:
                SessionUpgrade.addSessionVersionNetworkColumns(database);
                EventTypeColumnUpgrade.addEventTypeColumn(database);
                EventTypeTable.createEventTypeTable(database);
                migrateVersion(database, 9, newVersion);
                break;
            case 9:
                MonitorEventUpgrade.createMonitorEventTable(database);
                migrateVersion(database, 10, newVersion);
                break;

            case 10:
                MonitorEventUpgrade.addMonitorErrorCodeColumn(database);
                migrateVersion(database, 11, newVersion);
                break;

            // The 11-to-12 step creates t_wifi and the trigger that deletes Wi-Fi rows together
            // with their session.
            case 11:
                WifiTableUpgrade.createWifiTable(database);
                SessionUpgrade.addAbCodesAndWifiTrigger(database);
                migrateVersion(database, 12, newVersion);
                break;

            case 12:
                LaunchSourceColumnUpgrade.addLaunchSourceColumn(database);
                migrateVersion(database, 13, newVersion);
                break;

            case 13:
                MonitorEventUpgrade.addMonitorGuuidColumn(database);
                migrateVersion(database, 14, newVersion);
                break;

            // Schemas older than 8 get no step-by-step migration: createTablesSafely drops and
            // recreates every table, discarding their data.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                createTablesSafely(database);
                break;

            default:
                break;
        }
    }

    /**
     * Prints and swallows any exception from createTables. onCreate, onDowngrade and the onUpgrade
     * fallback therefore carry on even if the schema was only partly built.
     */
    public final void createTablesSafely(SQLiteDatabase database) {
        try {
            createTables(database);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // A new file has no tables, so the drops in createTables do nothing and only the creates
        // take effect.
        createTablesSafely(database);
    }

    /**
     * @param database 数据库
     * @param oldVersion 当前版本
     * @param newVersion 要降级到的版本
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A downgrade does not migrate back. Every table listed in sqlite_master is dropped,
        // including ones createTables does not know, and the current schema is rebuilt, so all
        // stored data is lost.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String> tables = new ArrayList<String>();

        // Names are collected and the cursor closed before any DROP runs, so the schema does not
        // change while sqlite_master is still being read.
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }

        cursor.close();
        for (String table : tables) {
            // Names with the sqlite_ prefix belong to SQLite itself, such as sqlite_sequence used
            // by AUTOINCREMENT, and cannot be dropped.
            if (table.startsWith("sqlite_")) { //系统表
                continue;
            }

            database.execSQL("DROP TABLE IF EXISTS " + table);
            Log.d("DatabaseHelper", "Clear database with:" + table);
        }

        createTablesSafely(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The transaction is marked successful when every step completes. If a step throws,
        // the schema is rebuilt from scratch instead and that rebuild is kept.
        database.beginTransaction();
        try {
            migrateVersion(database, oldVersion, newVersion);
            database.setTransactionSuccessful();
        } catch (Exception exception) {
            // createTables drops every table first, so this rebuild replaces whatever partial
            // changes the failed step left, at the cost of all stored data.
            createTablesSafely(database);
            database.setTransactionSuccessful();
        } finally {
            endTransactionQuietly(database);
        }
    }

    /**
     * Prints and swallows any exception from endTransaction, so a failure there does not propagate
     * out of onUpgrade's finally block.
     */
    public static void endTransactionQuietly(SQLiteDatabase database) {
        try {
            database.endTransaction();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
