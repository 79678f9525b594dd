package lib.sdk.remote.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import remote.app.RemoteApp;

/** The install's id for the remote services: made once per app id and kept in preferences. */
public final class InstanceId {

    private static final String PREFS = "remote_instance_id";

    private final String id;

    public InstanceId(Context context, RemoteApp app) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "iid_" + app.getConfig().getAppId();
        String stored = prefs.getString(key, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, stored).apply();
        }
        id = stored;
    }

    public String getId() {
        return id;
    }
}
