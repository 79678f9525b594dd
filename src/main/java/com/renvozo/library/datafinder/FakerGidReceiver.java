/*
 * Listens for three gid-changed broadcast actions, parses the JSON carried in an extra, and stores
 * its "mId" in the static gid field. As a Factory it hands out FakerGidInfo objects, which read
 * that same static field, so every object sees the latest gid. Unknown or null intents are only
 * logged.
 */
package com.renvozo.library.datafinder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import storage.config.AnalyticsConfig;
import storage.listener.Factory;
import storage.listener.TaskInfo;
import datafinder.log.DataFinderLog;

import org.json.JSONObject;

public final class FakerGidReceiver extends BroadcastReceiver implements Factory {

    @NonNull
    public static final FakerGidReceiver instance = new FakerGidReceiver();

    public static volatile String gid = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "T_GID_INFO_CHANGED_EVENT":
                case "SOLO_GID_INFO_CHANGED_EVENT":
                case "com.renvozo.library.analytics.gid.GID_INFO_CHANGED": {
                    try {
                        // All three actions read the same extra key. A missing extra makes the
                        // JSONObject constructor throw; the catch below handles it and gid keeps
                        // its old value.
                        String data = intent.getStringExtra("T_GID_INFO_CHANGED_EVENT");
                        JSONObject gidInfo = new JSONObject(data);
                        synchronized (this) {
                            // getString throws when "mId" is absent, so gid changes only after a
                            // successful parse.
                            gid = gidInfo.getString("mId");
                        }
                        DataFinderLog.instance.debug("FakerGidProvider", "get info=" + gidInfo);
                    } catch (Throwable t) {
                        DataFinderLog.instance.errorFormat("FakerGidProvider", "", t);
                    }
                    // Returns so that handled actions skip the warning below.
                    return;
                }
            }
        }
        // Reached for a null intent, a null action or any action other than the three above.
        DataFinderLog.instance.warn("FakerGidProvider", "unknown intent enter: " + intent);
    }

    @NonNull
    @Override
    public TaskInfo create(@NonNull final AnalyticsConfig config, boolean usable) {
        return new FakerGidInfo();
    }
}
