/*
 * getInstance hands out one RemoteConfig per namespace. Every state change runs as a queued job on
 * a single daemon executor, so the load queued by ensureInitialized runs before any activate or
 * fetch queued after it. Three maps are in play: the app's defaults, fetched entries waiting for
 * activation, and the active ones. save mirrors the fetched and active maps, the tag and the fetch
 * time into a per-namespace preferences file. Callers get ConfigTasks whose listeners run on the
 * main thread.
 */
package common.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.remoteconfig.http.DirectController;
import app.remoteconfig.http.HttpConfigFetcher;
import com.renvozo.remote.config.RemoteConfigClientException;
import common.tasks.ConfigTask;
import lib.sdk.remote.iid.InstanceId;
import remote.app.RemoteApp;
import remote.app.config.ConfigEntry;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One namespace of the remote config (the camera strategy reads "camera"). The app sets defaults;
 * fetches go to {@code <base url>/remote/config/<namespace>:fetch} of the initialized RemoteApp's
 * config and are kept in preferences; activate makes the last fetched entries the active ones,
 * which getAll lays over the defaults. The calls run in order on one background thread.
 */
public class RemoteConfig {

    /**
     * This is a plain HashMap, so every access goes through the synchronized block in getInstance.
     */
    private static final Map<String, RemoteConfig> INSTANCES = new HashMap<>();
    /**
     * One thread runs the jobs in submission order, which is why fetched, tag, fetchTimeMillis,
     * lastFetchStatus and store are touched without locks. Being a daemon thread, it does not keep
     * the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RemoteConfig");
        thread.setDaemon(true);
        return thread;
    });
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_FETCHED = "fetched";
    private static final String KEY_TAG = "etag";
    private static final String KEY_FETCH_TIME = "fetch_time";

    public final String namespace;
    /**
     * A ConcurrentHashMap is used because setDefaults and getAll run on caller threads, not on the
     * executor.
     */
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    /**
     * The map is written on the executor and read by getAll on any thread. It is always replaced
     * whole with an unmodifiable map, never mutated, so a reader sees a complete set.
     */
    private volatile Map<String, String> active = Collections.emptyMap();
    /** Entries fetched and not yet activated; null when there are none. */
    private Map<String, String> fetched;
    private String tag = "";
    /**
     * -1 means the namespace was never fetched, and fetchAndActivate never throttles in that
     * state.
     */
    private long fetchTimeMillis = -1;
    private int lastFetchStatus = RemoteConfigInfo.LAST_FETCH_STATUS_NO_FETCH_YET;
    /**
     * The field is set from caller threads; each fetch job reads it once.
     */
    private volatile RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private ConfigTask<RemoteConfigInfo> initTask;
    /**
     * The field stays null until load or fetch finds a RemoteApp, and save does nothing while it
     * is null.
     */
    private SharedPreferences store;

    RemoteConfig(String namespace) {
        this.namespace = namespace;
    }

    public static RemoteConfig getInstance(@NonNull String namespace) {
        synchronized (INSTANCES) {
            RemoteConfig config = INSTANCES.get(namespace);
            if (config == null) {
                config = new RemoteConfig(namespace);
                INSTANCES.put(namespace, config);
            }
            return config;
        }
    }

    public void setConfigSettings(@NonNull RemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Values of any type; each is kept as its text, the way fetched entries are. */
    public void setDefaults(@NonNull Map<String, Object> defaultsMap) {
        // The new map replaces the old defaults rather than merging with them, and null values are
        // dropped: {"zoom": 2, "hdr": true, "x": null} keeps "2" and "true", and x is absent.
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            if (entry.getValue() != null) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /** The defaults with the active entries laid over them. */
    public Map<String, ConfigEntry> getAll() {
        // Active entries win over defaults: defaults {a=1, b=2} with active {b=5} give a=1 and
        // b=5. getAll does not wait for load, so before load finishes only the defaults show.
        Map<String, String> values = new HashMap<>(defaults);
        values.putAll(active);
        Map<String, ConfigEntry> all = new HashMap<>(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            all.put(entry.getKey(), new ConfigEntry(entry.getValue()));
        }
        return all;
    }

    /** Loads the kept entries once; every call answers the same task. */
    public synchronized ConfigTask<RemoteConfigInfo> ensureInitialized() {
        // Because the method is synchronized, concurrent first calls create one task. The task
        // also completes when RemoteApp is missing, since load then returns early.
        if (initTask == null) {
            final ConfigTask<RemoteConfigInfo> task = new ConfigTask<>();
            initTask = task;
            EXECUTOR.execute(() -> {
                load();
                task.setResult(info());
            });
        }
        return initTask;
    }

    /** True when fetched entries became the active ones, false when there were none to activate. */
    public ConfigTask<Boolean> activate() {
        ensureInitialized();
        final ConfigTask<Boolean> task = new ConfigTask<>();
        EXECUTOR.execute(() -> task.setResult(activateFetched()));
        return task;
    }

    /**
     * Fetches unless the last fetch is younger than the minimum interval (developer mode always
     * fetches), then activates. A failed fetch fails the task and leaves the active entries.
     */
    public ConfigTask<Boolean> fetchAndActivate() {
        ensureInitialized();
        final ConfigTask<Boolean> task = new ConfigTask<>();
        EXECUTOR.execute(() -> {
            RemoteConfigSettings current = settings;
            long now = System.currentTimeMillis();
            // Throttle example: the default interval of 43200 s is 43,200,000 ms; a fetch 3 hours
            // ago (10,800,000 ms) is younger, so no request is made, yet pending fetched entries
            // are still activated.
            if (!current.developerModeEnabled && fetchTimeMillis >= 0
                    && now - fetchTimeMillis < current.minimumFetchIntervalInSeconds * 1000L) {
                lastFetchStatus = RemoteConfigInfo.LAST_FETCH_STATUS_THROTTLED;
                task.setResult(activateFetched());
                return;
            }
            try {
                fetch(current, now);
            } catch (Exception e) {
                lastFetchStatus = RemoteConfigInfo.LAST_FETCH_STATUS_FAILURE;
                task.setException(e);
                return;
            }
            task.setResult(activateFetched());
        });
        return task;
    }

    private void fetch(RemoteConfigSettings current, long now) throws Exception {
        RemoteApp app = RemoteApp.getInstance();
        if (app == null) {
            throw new RemoteConfigClientException("RemoteApp is not initialized", null);
        }
        Context context = app.appContext;
        InstanceId instanceId = app.getComponent(InstanceId.class);
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        HttpConfigFetcher fetcher = new HttpConfigFetcher(context, app.getConfig(), namespace,
                current.fetchTimeoutInSeconds, current.fetchTimeoutInSeconds);
        // The last tag goes out with the request. Without updates, the tag and any unactivated
        // fetched entries stay, but the fetch time and the status still advance.
        DirectController.FetchResponse response = fetcher.fetch(instanceId == null ? null : instanceId.getId(),
                new HashMap<String, String>(), null, version == null ? "" : version, tag,
                new HashMap<String, String>(), new Date(now));
        if (response.hasUpdates()) {
            fetched = new HashMap<>(response.configs.entries);
            tag = response.tag == null ? "" : response.tag;
        }
        fetchTimeMillis = now;
        lastFetchStatus = RemoteConfigInfo.LAST_FETCH_STATUS_SUCCESS;
        // The store is opened here when load ran before RemoteApp existed, so this fetch is still
        // saved.
        if (store == null) {
            store = context.getSharedPreferences("remote_config_" + namespace, Context.MODE_PRIVATE);
        }
        save();
    }

    private boolean activateFetched() {
        // A second activate after one fetch finds nothing pending and returns false, leaving
        // active unchanged.
        if (fetched == null) {
            return false;
        }
        active = Collections.unmodifiableMap(fetched);
        fetched = null;
        save();
        return true;
    }

    private RemoteConfigInfo info() {
        return new RemoteConfigInfo(lastFetchStatus, fetchTimeMillis, settings);
    }

    private void load() {
        RemoteApp app = RemoteApp.getInstance();
        if (app == null) {
            return;
        }
        store = app.appContext.getSharedPreferences("remote_config_" + namespace, Context.MODE_PRIVATE);
        // A missing or unreadable entry gives an empty active map.
        active = Collections.unmodifiableMap(read(store.getString(KEY_ACTIVE, null)));
        String pending = store.getString(KEY_FETCHED, null);
        fetched = pending == null ? null : read(pending);
        tag = store.getString(KEY_TAG, "");
        fetchTimeMillis = store.getLong(KEY_FETCH_TIME, -1);
    }

    private void save() {
        if (store == null) {
            return;
        }
        // Writing a null for KEY_FETCHED removes the key, so load reads null back and sees no
        // pending entries; apply writes asynchronously.
        store.edit()
                .putString(KEY_ACTIVE, new JSONObject(active).toString())
                .putString(KEY_FETCHED, fetched == null ? null : new JSONObject(fetched).toString())
                .putString(KEY_TAG, tag)
                .putLong(KEY_FETCH_TIME, fetchTimeMillis)
                .apply();
    }

    private static Map<String, String> read(String json) {
        Map<String, String> entries = new HashMap<>();
        if (json == null) {
            return entries;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value is read back as text with optString, so a nested value becomes its
                // JSON text.
                entries.put(key, object.optString(key));
            }
        } catch (Exception ignored) {
            // Unreadable kept entries count as none.
        }
        return entries;
    }
}
