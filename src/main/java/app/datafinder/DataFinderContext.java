/*
 * Holds the analytics SDK's process-wide configuration in static fields and exposes it through
 * AnalyticsConfig via the INSTANCE singleton. markInitialized, run on a worker thread, fills
 * missing credentials from resources chosen by testMode, initializes the preference store,
 * reconciles the persisted switcher JSON with the in-memory config and only then sets ready.
 * isInitialized reports true only after that and once the store reports itself initialized.
 * Privacy and sensitive-data lookups index static arrays by enum ordinal. Foreground and
 * background changes are posted to FinderThread, which sends an event code to the handler and
 * flushes CaseCounter on going to background.
 */
package app.datafinder;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;
import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.datafinder.FakerGidReceiver;
import com.renvozo.library.datafinder.R;

import datafinder.log.DataFinderLog;

import teemo.sdk.analytics.core.base.observer.CallbackHolder;
import teemo.sdk.analytics.core.base.observer.Event;
import analytics.network.ResponseCallback;
import analytics.network.http.HttpResponse;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;
import app.sdk.modules.analytics.common.lifecycle.AppStateChecker;

import app.device.info.JsonBuilder;

import java.util.HashSet;

import org.json.JSONObject;

import storage.config.AnalyticsConfig;
import storage.listener.Callback;
import storage.listener.Consumer;
import storage.listener.Factory;

public final class DataFinderContext implements AnalyticsConfig, ResponseCallback {
    public static final DataFinderContext INSTANCE = new DataFinderContext();
    /**
     * Written inside synchronized(this) at the end of markInitialized; while false, isInitialized
     * and everything gated on it stay off.
     */
    public static volatile boolean ready;
    public static Application application;
    public static boolean testMode;
    public static boolean privacyAgreed;
    public static boolean policyAccepted;
    public static boolean collectEnabled = true;
    public static boolean cacheEnabled = true;
    public static PreferenceStore manager;
    public static boolean restricted;// 受限制的控制开关
    /**
     * One entry per PrivacyControl, indexed by ordinal; all false by default, so every control is
     * refused until something sets its switch.
     */
    public static boolean[] controlSwitches = new boolean[PrivacyControl.values().length];
    /**
     * One index into SensitiveDataControl.values() per SensitiveData ordinal; the default 0 maps
     * every data type to the first SensitiveDataControl constant.
     */
    public static int[] sensitiveLevels = new int[SensitiveData.values().length];
    public static short etVersion;
    /**
     * Volatile so other threads see the Builder swapped in by markInitialized; it starts as an
     * empty JSON object, so isEnabled returns false for every switcher until a stored state is
     * loaded.
     */
    public static volatile JsonBuilder.Builder config = JsonBuilder.with(new JSONObject());
    /**
     * Empty strings mean not configured; markInitialized replaces all three of these, plus
     * etVersion, from resources when any one of them is empty or etVersion is not positive.
     */
    public static String appKey = "", appPassword = "", rsaKey = "";
    public static final CallbackHolder<Event> handler = new CallbackHolder<Event>() {};

    @Override
    public Factory getEventFactory() {
        // Yields null before initialization completes and also while FakerGidReceiver.gid is
        // empty, so callers must cope with having no factory.
        if (!isInitialized()) {
            return null;
        }
        return TextUtils.isEmpty(FakerGidReceiver.gid) ? null : FakerGidReceiver.instance;
    }

    @Override
    public PreferenceStore getSecureStore() {
        return manager;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getAppId() {
        return rsaKey;
    }

    @Override
    public String getDeviceId() {
        return appPassword;
    }

    @Override
    public short getVersion() {
        return etVersion;
    }

    @Override
    public int getSdkVersion() {
        return 4;
    }

    @Override
    public boolean isDebug() {
        return cacheEnabled;
    }

    @Override
    public String getUserId() {
        return "mtdf";
    }

    @Override
    public boolean isControlAllowed(final PrivacyControl control) {
        if (control == null) {
            return false;
        } else if (restricted) {
            // In restricted mode only the GID control follows its switch.
            boolean respect;
            // Example: with restricted true and every switch true, C_GID returns true while any
            // other control returns false.
            switch (control) {
                case C_GID:
                    respect = controlSwitches[control.ordinal()];
                    break;
                default:
                    respect = false;
            }
            return respect;
        }
        return controlSwitches[control.ordinal()];
    }

    @Override
    public Callback getCallbackListener() {
        return null;
    }

    @Override
    public Consumer getConsumer() {
        return null;
    }

    static {
        new HashSet<>(2);
        AppStateChecker.StateListener stateListener = DataFinderContext::postUpdate;
    }

    public static void postUpdate(final boolean inForeground) {
        // Hands the work to FinderThread so listeners and the flush run on that queue rather than
        // the caller's thread.
        FinderThread.INSTANCE.post(() -> dispatchStateChange(inForeground));
    }

    public static void dispatchStateChange(final boolean foreground) {
        // 102 when in foreground, 101 when in background
        handler.get().onEvent(foreground ? 102 : 101);
        // The counter flush happens only on the move to background, not on every state change.
        if (!foreground) {
            CaseCounter.INSTANCE.flush();
        }
    }

    @Override
    public void onNetworkResponse(final long costTime, final HttpResponse response) {
        DataFinderLog.instance.info("DataFinderContext", "cost time=" + costTime + ", response=" + response);
    }

    @Override
    public boolean isOnline() {
        return collectEnabled;
    }

    @Override
    public boolean isTracking() {
        // Tracking requires both flags; either one false turns it off.
        return privacyAgreed && policyAccepted;
    }

    @Override
    public boolean isEnabled(final Switcher switcher) {
        if (switcher == null) {
            return false;
        }
        // Keys missing from the JSON read as false, so a switcher stays off unless the loaded
        // config names it.
        return config.getBoolean(switcher.toString(), false);
    }

    public String getServerUrl() {
        return testMode ? "http://test.collector.example/plain" : "https://collector.example/plain";
    }

    @Override
    public boolean isPrivacyAllowed() {
        return testMode;
    }

    @Override
    public Context getContext() {
        return application;
    }

    @SuppressWarnings("ConstantConditions")
    @WorkerThread
    @Override
    public void markInitialized() {
        final Resources resources;
        if (testMode) {
            resources = application.getResources();
            // The four values are replaced together when any one is missing, so a partly set
            // configuration is fully overwritten; e.g. appKey set but rsaKey empty means all four
            // come from resources.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appPassword) || TextUtils.isEmpty(rsaKey) || etVersion <= 0) {
                appKey = resources.getString(R.string.teemo_test_app_key);
                appPassword = resources.getString(R.string.teemo_test_app_password);
                rsaKey = resources.getString(R.string.teemo_test_rsa_key);
                // The resource integer is narrowed to short, so values above 32767 wrap around.
                etVersion = (short) resources.getInteger(R.integer.teemo_test_et_version);
            }
        } else {
            resources = application.getResources();
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appPassword) || TextUtils.isEmpty(rsaKey) || etVersion <= 0) {
                appKey = resources.getString(R.string.teemo_app_key);
                appPassword = resources.getString(R.string.teemo_app_password);
                rsaKey = resources.getString(R.string.teemo_rsa_key);
                etVersion = (short) resources.getInteger(R.integer.teemo_et_version);
            }
        }
        DataFinderLog.instance.infoFormat("DataFinderContext", "Start with AppKey: %s%s", appKey, testMode ? " in mode t" : " in mode n");
        // With no store, the switcher state is neither read nor written, and isInitialized stays
        // false.
        if (manager != null) {
            manager.markInitialized();
        }
        // Shares the lock with isInitialized so readers see config and ready change together.
        synchronized (this) {
            final String switcher = manager == null ? null : manager.getString(GidKeys.SWITCHER_STATE);
            if (switcher != null && !TextUtils.isEmpty(switcher)) {
                JsonBuilder.Builder old = config;
                // The stored JSON replaces the in-memory config wholesale; the loop below only
                // decides whether it must be written back.
                config = JsonBuilder.parse(switcher);
                boolean updated = false;
                for (Switcher s : new Switcher[]{
                        Switcher.NETWORK,
                }) {
                    final String key = s.getName();
                    final boolean open = config.getBoolean(key, false);
                    final boolean originOpen = old.getBoolean(key, false);
                    // A difference between the loaded and previous value of a listed switcher
                    // (only NETWORK) marks the config as updated, so it is persisted again below.
                    if (originOpen != open) {
                        updated = true;
                        config.putBoolean(key, open);
                    }
                }
                if (updated && manager != null) {
                    manager.putString(GidKeys.SWITCHER_STATE, config.toString());
                }
            } else if (manager != null) {
                // Nothing stored yet, so the current in-memory config becomes the initial
                // persisted switcher state.
                manager.putString(GidKeys.SWITCHER_STATE, config.toString());
            }
            // Set last and under the lock, after config is final.
            ready = true;
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public SensitiveDataControl getSensitiveControl(final SensitiveData data) {
        if (data == null) {
            return SensitiveDataControl.ORIGINAL;
        }
        // The stored level is used as an array index, so a value outside SensitiveDataControl's
        // range throws ArrayIndexOutOfBoundsException.
        return SensitiveDataControl.values()[sensitiveLevels[data.ordinal()]];
    }

    @Override
    public boolean isInitialized() {
        synchronized (this) {
            // All three conditions must hold: markInitialized has finished, a store exists, and
            // the store itself reports initialized.
            if (!ready || manager == null || !manager.isInitialized()) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean isStarted() {
        return restricted;
    }
}
