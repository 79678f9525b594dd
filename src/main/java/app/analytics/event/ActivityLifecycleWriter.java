/*
 * Writes activity lifecycle records into a content provider, one insert per callback. Each
 * NodeSink callback resolves its own provider URI through ProviderAuthorities and hands it to
 * insertEvent. insertEvent tags the URI with a process-scoped key and copies the record's page
 * name, time, intent info and class name into the inserted row.
 */
package app.analytics.event;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Process;

import teemo.sdk.analytics.core.base.observer.Callback;
import analytics.model.activity.ActivityRecord;
import app.control.TeemoContext;
import analytics.reporting.TeemoLogger;
import lib.sdk.analytics.core.runtime.contract.NodeSink;
import internal.lib.track.analytics.page.task.ProviderAuthorities;

public final class ActivityLifecycleWriter implements NodeSink<Callback<ActivityRecord>> {

    /**
     * The key joins the current process id and the record's hash, so pid 4321 with hash 77 gives
     * "4321:77". Records from different processes with equal hashes therefore get different keys.
     */
    public final String buildEventKey(Callback<ActivityRecord> record) {
        return Process.myPid() + ":" + record.data.hash;
    }

    public final void insertEvent(String uriString, Callback<ActivityRecord> record) {
        String key = buildEventKey(record);
        // The key travels as a query parameter on the URI, not as a column of the row.
        Uri uri = Uri.parse(uriString).buildUpon()
                .appendQueryParameter("key", key)
                .build();
        ContentValues values = new ContentValues();
        values.put("name", record.data.tag);
        values.put("time", record.time);
        values.put("intent", record.data.getIntentInfo());
        values.put("fullname", record.data.className);

        ContentResolver resolver = TeemoContext.getInstance().getContext().getContentResolver();
        Uri result;
        // A failed insert, whether it throws or returns null, is only logged; nothing is retried
        // or reported back to the caller.
        try {
            result = resolver.insert(uri, values);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        if (result == null) {
            TeemoLogger.error("ActivityTask", "OptionTask failed:" + uriString);
        }
    }

    @Override
    public void onUpdate(Callback<ActivityRecord> record) {
        // onUpdate writes to the "create" path; onClear, onAdd and onRemove use "destroy", "stop"
        // and "start" in the same way.
        String uriString = ProviderAuthorities.getUri(TeemoContext.getInstance().getContext(), "create");
        insertEvent(uriString, record);
    }

    @Override
    public void onClear(Callback<ActivityRecord> record) {
        String uriString = ProviderAuthorities.getUri(TeemoContext.getInstance().getContext(), "destroy");
        insertEvent(uriString, record);
    }

    @Override
    public void onAdd(Callback<ActivityRecord> record) {
        String uriString = ProviderAuthorities.getUri(TeemoContext.getInstance().getContext(), "stop");
        insertEvent(uriString, record);
    }

    @Override
    public void onRemove(Callback<ActivityRecord> record) {
        String uriString = ProviderAuthorities.getUri(TeemoContext.getInstance().getContext(), "start");
        insertEvent(uriString, record);
    }
}
