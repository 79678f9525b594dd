/*
 * Keeps on/off switchers in two layers: a local state map given at construction, and a cloud JSON
 * document persisted under the CLOUD_SWITCHER key. Where the JSON holds a switcher's name, its
 * value wins over the local state. loadConfig builds that JSON. syncFromStorage reloads it only
 * when the stored string differs from lastJson, and saveConfig writes it back. markInitialized
 * must run before isEnabled or the task from refreshSwitchers can pass awaitInitialization.
 * Changes are reported to the one observer in the callback holder.
 */
package app.control;

import lib.sdk.analytics.core.runtime.contract.PolicyState;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.renvozo.library.analytics.base.content.Switcher;

import analytics.executor.AnalyticsExecutor;
import lib.sdk.analytics.core.runtime.log.AnalyticsLogger;
import app.device.info.JsonBuilder;
import app.core.util.JsonUtils;
import app.thread.InitializationChecker;
import app.thread.Initializable;
import app.thread.TaskQueue;
import teemo.sdk.analytics.core.base.observer.CallbackFactory;
import teemo.sdk.analytics.core.base.observer.CallbackHolder;
import teemo.sdk.analytics.core.base.observer.SwitcherObserver;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SwitcherControl extends InitializationChecker implements Initializable,
        CallbackFactory<SwitcherObserver> {
    public final PreferenceStore storage;
    /**
     * Names of switchers already found enabled. Entries are added by addSwitchers and by the task
     * posted from isEnabled, and never removed here. A hit lets isEnabled skip the wait and the
     * JSON lookup.
     */
    public final Set<String> enabledSwitchers = new HashSet<>();
    /**
     * The same map passed to the constructor, or a new empty one. A missing entry reads as false
     * through getSwitchState.
     */
    public final ArrayMap<Switcher, Boolean> switchStates;
    public CallbackHolder<SwitcherObserver> callback;
    /**
     * Null until loadConfig runs; isInitialized reports exactly whether it is set.
     */
    public volatile JsonBuilder.Builder cloudJson;
    /**
     * Last JSON string read from or written to storage, compared against storage by
     * syncFromStorage.
     */
    public volatile String lastJson;

    public SwitcherControl(@NonNull PreferenceStore storage,
                           ArrayMap<Switcher, Boolean> switcherMap) {
        this.storage = storage;
        if (switcherMap == null) {
            switcherMap = new ArrayMap<>(0);
        }
        switchStates = switcherMap;
        Switcher network = Switcher.NETWORK;
        // NETWORK defaults to on only when the caller gave no value; an explicit FALSE is kept.
        if (switchStates.get(network) == null) {
            switchStates.put(network, Boolean.TRUE);
        }
    }

    @Override
    public boolean isInitialized() {
        return !isJsonNull();
    }

    @Override
    public void setCallback(CallbackHolder<SwitcherObserver> callback) {
        this.callback = callback;
    }

    @Override
    public void markInitialized() {
        // Config is loaded before the base class records initialization, so cloudJson is set by
        // the time isInitialized can be true.
        loadConfig();
        super.markInitialized();
    }

    @VisibleForTesting
    public TaskQueue getExecutor() {
        return AnalyticsExecutor.getInstance();
    }

    @WorkerThread
    public void loadConfig() {
        final GidKeys key = GidKeys.CLOUD_SWITCHER;
        final String last = storage.get(key);
        // With stored JSON present, mustProcess overwrites all four listed switchers with their
        // local states, so applySwitchValues returns true here.
        if (!TextUtils.isEmpty(last)) {
            cloudJson = JsonBuilder.parse(last);
            final boolean changed = applySwitchValues(cloudJson, true,
                    Switcher.NETWORK, Switcher.LOCATION, Switcher.WIFI, Switcher.APP_LIST);
            if (changed) {
                lastJson = cloudJson.toString();
                TeemoContext context = TeemoContext.getInstance();
                // The rewritten JSON is stored only when the shared context exists and reports a
                // release build. Otherwise it stays in memory, and a later syncFromStorage reloads
                // whenever isSameJson finds the two strings different.
                if (context != null && context.isReleaseBuild()) {
                    storage.put(key, lastJson);
                }
            } else {
                lastJson = last;
            }
        } else {
            // With nothing stored, the JSON starts as an empty object holding just the four local
            // states, and nothing is written to storage.
            final JsonBuilder.Builder app1 = JsonBuilder.create(new JSONObject());
            applySwitchValues(app1, true, Switcher.NETWORK, Switcher.LOCATION, Switcher.WIFI, Switcher.APP_LIST);
            lastJson = app1.toString();
            cloudJson = app1;
        }
    }

    @WorkerThread
    public final void syncFromStorage() {
        final String current = storage.get(GidKeys.CLOUD_SWITCHER);
        // Empty storage never triggers a reload, so a JSON built from defaults stays in use until
        // something is stored.
        if (TextUtils.isEmpty(current) || JsonUtils.isSameJson(current, lastJson)) {
            return;
        }
        loadConfig();
    }

    @WorkerThread
    public void saveConfig() {
        if (isJsonNull()) {
            return;
        }
        final JSONObject object = cloudJson.get();
        final String json = object.toString();
        storage.put(GidKeys.CLOUD_SWITCHER, json);
        // Setting lastJson to what was just written stops the next syncFromStorage from reloading
        // the same content.
        lastJson = json;
    }

    public boolean isJsonNull() {
        return cloudJson == null;
    }

    public void updateSwitchers(Switcher... changed) {
        dispatchSwitchers(changed);
    }

    public final boolean getSwitchState(Switcher switcher) {
        final Boolean state = switchStates.get(switcher);
        return state != null ? state : false;
    }

    /**
     * Writes local states into json. With mustProcess, each listed switcher is written and the
     * result is true whenever at least one is listed. Otherwise a switcher is written only when it
     * has an explicit local state that differs from the JSON value, where a missing key reads as
     * false. Example: local TRUE with no key writes true and returns true; local FALSE with no key
     * writes nothing.
     */
    public final boolean applySwitchValues(@NonNull JsonBuilder.Builder json,
                                           boolean mustProcess, Switcher... switchers) {
        if (json == null) {
            AnalyticsLogger.error("PERM", "unknown json null");
            return false;
        }
        boolean modified = false;
        for (Switcher sw : switchers) {
            if (mustProcess) {
                json.putBoolean(sw.getName(), getSwitchState(sw));
                modified = true;
            } else {
                final Boolean state = switchStates.get(sw);
                if (state != null && state != json.getBoolean(sw.getName(), false)) {
                    json.putBoolean(sw.getName(), state);
                    modified = true;
                }
            }
        }
        return modified;
    }

    public final void dispatchSwitchers(Switcher... changed) {
        // The field is read once, so the check and the call use the same holder. Nothing is sent
        // when no holder is set or it is empty.
        CallbackHolder<SwitcherObserver> cb = callback;
        if (cb != null && cb.size() > 0) {
            SwitcherObserver listener = cb.get();
            listener.onSwitchChanged(changed);
        }
    }

    /**
     * Skips switchers flagged isPelviBexOnly. The result is true when a name is new to
     * enabledSwitchers, or, with notify, when the JSON reads false for it (the local state serving
     * as default) and is set to true. Example: WIFI off locally and absent from the JSON gets
     * written as true. cloudJson must be non-null when notify is set.
     */
    public boolean addSwitchers(boolean notify, @NonNull Switcher... cloudSwitchers) {
        boolean modified = false;
        for (Switcher sw : cloudSwitchers) {
            if (sw.isPelviBexOnly()) {
                continue;
            }
            final JsonBuilder.Builder json = cloudJson;
            modified |= enabledSwitchers.add(sw.getName());
            if (notify) {
                if (!json.getBoolean(sw.getName(), getSwitchState(sw))) {
                    json.putBoolean(sw.getName(), true);
                    modified = true;
                }
            }
        }
        return modified;
    }

    public void refreshSwitchers(final boolean notify, @NonNull final Switcher... cloudSwitchers) {
        // On the executor: waits for init, then pulls any newer stored JSON so the additions apply
        // to it. It saves and notifies only if something changed.
        getExecutor().post(new Runnable() {
            @Override
            public void run() {
                awaitInitialization();
                syncFromStorage();
                final boolean added = addSwitchers(notify, cloudSwitchers);
                if (added) {
                    saveConfig();
                    dispatchSwitchers(cloudSwitchers);
                }
            }
        });
    }

    public boolean isEnabled(@NonNull final Switcher sw) {
        if (!sw.isPelviBexOnly()) {
            if (enabledSwitchers.contains(sw.getName())) {
                return true;
            }
            // Blocks until markInitialized has loaded the config, then picks up any newer stored
            // JSON. The local state is used only when the JSON lacks the name.
            awaitInitialization();
            syncFromStorage();
            final boolean result = cloudJson.getBoolean(sw.getName(), getSwitchState(sw));
            if (result) {
                // The name is cached by an executor task that rechecks the JSON when it runs, so a
                // value that changed in between is not cached.
                getExecutor().post(new Runnable() {
                    @Override
                    public void run() {
                        if (cloudJson.getBoolean(sw.getName(), getSwitchState(sw))) {
                            enabledSwitchers.add(sw.getName());
                        }
                    }
                });
            }
            return result;
        }
        // Switchers flagged isPelviBexOnly bypass the JSON. With no shared context they are off.
        // LOCATION follows the disk store's isReady, and the rest ask the memory store's policy
        // state.
        TeemoContext context = TeemoContext.getInstance();
        if (context == null) {
            return false;
        }
        if (sw == Switcher.LOCATION) {
            return context.getDiskStore().isReady();
        } else {
            PolicyState resolver = context.getMemoryStore();
            return resolver.isEnabled(sw);
        }
    }
}
