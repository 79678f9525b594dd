/*
 * Starts one fetch on the executor as soon as it is constructed, and fetch can be called again
 * later. Each fetch sends the instance id, the optional channel name, the AB info and the app
 * version along with the last kept tag. When the answer has updates, the stored entries are
 * replaced wholesale and any AB response goes to the AB client. getString serves values from the
 * same preferences file.
 */
package lib.sdk.remote.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import app.abt.AbtUpdater;
import app.abtest.AbTestClient;
import app.name.provider.NameSource;
import app.remoteconfig.http.DirectController;
import app.remoteconfig.http.HttpConfigFetcher;
import remote.app.RemoteApp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The remote config of the default namespace: made at start by the component registry, it fetches
 * the entries on the given executor, keeps them in preferences with the server's tag, and hands the
 * AB answer that comes with them to the AB client.
 */
public final class RemoteConfigComponent {

    public static final String NAMESPACE = "frc";
    private static final String TAG = "RemoteConfig";
    /**
     * The server tag is stored among the entries under this key, so getString hides it.
     */
    private static final String KEY_TAG = "__etag";

    private final Context context;
    private final RemoteApp app;
    private final String instanceId;
    @Nullable
    private final AbtUpdater abtUpdater;
    @Nullable
    private final AbTestClient abClient;
    @Nullable
    private final NameSource nameSource;
    private final SharedPreferences store;

    public RemoteConfigComponent(Context context, RemoteApp app, Executor executor, String instanceId,
                                 @Nullable AbtUpdater abtUpdater, @Nullable AbTestClient abClient,
                                 @Nullable NameSource nameSource) {
        this.context = context;
        this.app = app;
        this.instanceId = instanceId;
        this.abtUpdater = abtUpdater;
        this.abClient = abClient;
        this.nameSource = nameSource;
        // The file is "remote_config_frc", the same one for every instance made with this
        // namespace.
        this.store = context.getSharedPreferences("remote_config_" + NAMESPACE, Context.MODE_PRIVATE);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    /** Fetches once; false when the fetch failed (the kept entries stay). */
    public synchronized boolean fetch() {
        // fetch is synchronized, so the constructor's background fetch and a later call never
        // write the store at the same time.
        HttpConfigFetcher fetcher = new HttpConfigFetcher(context, app.getConfig(), NAMESPACE, 10, 10);
        Map<String, String> params = new HashMap<>();
        if (nameSource != null) {
            params.put("channel", nameSource.getName());
        }
        try {
            DirectController.FetchResponse response = fetcher.fetch(instanceId, params,
                    abClient == null ? null : abClient.loadAbInfo(), appVersion(),
                    store.getString(KEY_TAG, ""), new HashMap<String, String>(), new Date());
            // Without updates the store is left untouched, and the call still returns true.
            if (response.hasUpdates()) {
                // Clearing first drops the keys that the new answer no longer has, along with the
                // old tag, which is written again below.
                SharedPreferences.Editor editor = store.edit().clear();
                for (Map.Entry<String, String> entry : response.configs.entries.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
                // apply writes to disk in the background, while getString sees the new values at
                // once from memory.
                editor.putString(KEY_TAG, response.tag == null ? "" : response.tag).apply();
                if (abClient != null && response.configs.abResponse != null) {
                    abClient.applyCodes(response.configs.abResponse);
                }
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "fetch failed", e);
            return false;
        }
    }

    /** The fetched value of key, or defaultValue. */
    public String getString(String key, String defaultValue) {
        return KEY_TAG.equals(key) ? defaultValue : store.getString(key, defaultValue);
    }

    /**
     * Falls back to an empty version when the package lookup fails or has no version name.
     */
    private String appVersion() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
