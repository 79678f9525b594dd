/*
 * Holds a shared JSON of pending case counts and, once DataFinderContext is initialized, saves it
 * as a string under GidKeys.CASE_COUNTER in the preference store.
 */
package app.datafinder;

import androidx.annotation.WorkerThread;

import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;
import app.device.info.JsonBuilder;
import datafinder.log.DataFinderLog;

import org.json.JSONObject;

@WorkerThread
public final class CaseCounter {

    public static final CaseCounter INSTANCE = new CaseCounter();

    public static JsonBuilder.Builder pendingCounts;

    static {
        pendingCounts = JsonBuilder.from(new JSONObject());
    }

    public CaseCounter() {
    }

    /**
     * Without an initialized context it only logs an error; a null manager skips the write without
     * a log.
     */
    public final void flush() {
        if (!DataFinderContext.INSTANCE.isInitialized()) {
            DataFinderLog.instance.error("CaseCounter", "flush failure!");
            return;
        }
        PreferenceStore pref = DataFinderContext.manager;
        if (pref != null) {
            pref.putString(GidKeys.CASE_COUNTER, pendingCounts.toString());
        }
    }
}
