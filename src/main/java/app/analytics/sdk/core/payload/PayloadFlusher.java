/*
 * The app-stop callback only posts the work to the analytics executor, and flush then does its
 * reading, upload and delete one after another on that thread. Deletion is bounded by the highest
 * _id that was read, not by a list of rows. Events stored while the request is in flight therefore
 * stay in the table for the next flush.
 */
package app.analytics.sdk.core.payload;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import analytics.executor.AnalyticsExecutor;
import analytics.network.HttpClient2;
import analytics.network.http.HttpResponse;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import com.renvozo.library.analytics.base.content.Switcher;
import teemo.database.EventStore;
import teemo.sdk.analytics.core.base.observer.AppLifecycleObserver;

/**
 * Uploads the stored events when the app leaves the foreground: all rows of the events table go
 * as one JSON array to the context's upload URL, and the rows are deleted once the server takes
 * them (2xx). Nothing is sent while the network switch is off or no URL is set.
 */
public class PayloadFlusher implements AppLifecycleObserver {
    private static final String TAG = "PayloadFlusher";

    @Override
    public void onAppStart() {
    }

    @Override
    public void onAppStop() {
        // flush does database and network work synchronously, so it is moved off the lifecycle
        // caller's thread.
        AnalyticsExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                flush(TeemoContext.getInstance());
            }
        });
    }

    /** @return the number of events the server took. */
    public static int flush(TeemoContext tc) {
        if (tc == null || !tc.isEnabled(Switcher.NETWORK) || TextUtils.isEmpty(tc.getPlainUrl())) {
            return 0;
        }
        Context context = tc.getContext();
        JSONArray events = new JSONArray();
        long maxId = -1;
        Cursor cursor = EventStore.queryEvents(context, null, null, null, "_id ASC");
        if (cursor == null) {
            return 0;
        }
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Integer columns go in as longs and BLOB columns are skipped. Every other
                    // type goes in through getString, and a NULL column is left out, because
                    // JSONObject.put with a null value drops the key.
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        row.put(cursor.getColumnName(i), cursor.getLong(i));
                    } else if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                // A row without _id does not change maxId. For example, rows with ids 3, 4 and 7
                // give maxId 7, and later every row with _id up to 7 is deleted.
                maxId = Math.max(maxId, row.optLong("_id", -1));
                events.put(row);
            }
        } catch (Exception e) {
            TeemoLogger.error(TAG, "read events", e);
            // A read failure sends nothing and deletes nothing; the finally block still closes the
            // cursor.
            return 0;
        } finally {
            cursor.close();
        }
        // An empty table makes no request.
        if (events.length() == 0) {
            return 0;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("app_key", tc.getAppKey());
            body.put("gid", tc.getDeviceId());
            body.put("events", events);
        } catch (Exception ignored) {
        }
        HttpResponse response = HttpClient2.getInstance(false)
                .post(tc.getPlainUrl(), body.toString().getBytes(StandardCharsets.UTF_8));
        // Both checks must pass. A 204 is accepted, but a 304 is refused, and the rows stay for a
        // later stop.
        if (!response.isSuccessful() || response.getStatusCode() / 100 != 2) {
            TeemoLogger.warn(TAG, "upload failed: " + response);
            return 0;
        }
        EventStore.deleteEvents(context, "_id <= ?", new String[]{String.valueOf(maxId)});
        // The count is the number of rows sent, not the number the delete removed.
        return events.length();
    }
}
