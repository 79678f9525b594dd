/*
 * Static entry point for A/B testing. init() picks one agent per process: ABTestingManager in the
 * main process and AbTestingClient elsewhere. It keeps that agent in the volatile agent field
 * under the class lock. Every query and refresh method then forwards to that agent. If init has
 * not run yet, each logs "null agent!" and returns a fallback ("" / 0 / defValue / false) or does
 * nothing. Builder gathers settings and build() hands them to init, while canRefresh() separately
 * gates network refreshes on tracking, network and privacy state.
 */
package ab.testing;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

import com.renvozo.library.abtesting.ABTestingConstants;
import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.Switcher;

import abtesting.AppLifecycleCallbacks;
import analytics.core.Teemo;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import app.device.info.AppInfoUtils;

public final class ABTesting {
    public static final String TAG = "ABTestingManager";
    public static ABTestingListener listener;
    public static AppLifecycleCallbacks lifecycle;
    public static boolean sandboxed;
    public static boolean debug;
    /**
     * Set only inside init under the ABTesting.class lock, and never replaced once set, so the
     * first init fixes the agent type for the process.
     */
    public static volatile ABTestingAgent agent;
    /**
     * Request type passed by refresh() and refreshSync(); writable so callers can change it before
     * refreshing.
     */
    public static int defaultType = 1;

    /**
     * Reads under the same lock init writes with, so callers see either null or a fully assigned
     * agent.
     */
    public static ABTestingAgent getAgent() {
        synchronized (ABTesting.class) {
            return agent;
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Can be called more than once: later calls reuse the existing agent but still pass the new
     * builder to its init.
     */
    public static void init(@NonNull ABTesting.Builder builder) {
        ABTestingAgent traget;
        boolean isMainProcess;
        TeemoContext teemoContext = TeemoContext.getInstance();
        // When TeemoContext is ready its context is used, and the process check is told whether
        // C_RUNNING_APP_PROCESS is allowed; otherwise the builder's application context is checked
        // directly.
        if (teemoContext != null && teemoContext.isInitialized()) {
            isMainProcess = AppInfoUtils.isMainProcessWithFlag(teemoContext.getContext(), teemoContext.isControlAllowed(PrivacyControl.C_RUNNING_APP_PROCESS));
        } else {
            isMainProcess = AppInfoUtils.checkProcess(builder.context, false, true);
        }
        // An explicit setAutoRefresh value wins; only an unset (null) value falls back to Teemo's
        // debug flag.
        if (builder.autoRefresh == null) {
            builder.autoRefresh = Teemo.getDebugEnabled();
        }
        // The lock ensures concurrent init calls create at most one agent.
        synchronized (ABTesting.class) {
            if (!isMainProcess) {
                if (agent == null) {
                    traget = new AbTestingClient();
                    agent = traget;
                } else {
                    traget = agent;
                }
            } else if (agent == null) {
                traget = new ABTestingManager();
                agent = traget;
            } else {
                traget = agent;
            }
        }

        // Runs outside the lock, so the agent's own init must cope with being entered again.
        traget.init(builder);
    }

    public static void onResume(Context context) {
        ABTestingAgent targetAgent = getAgent();
        if (targetAgent == null) {
            TeemoLogger.info(TAG, "null agent!");
        } else {
            targetAgent.onResume(context);
        }

    }

    /**
     * Plain form: non-sandbox, HTTPS flag false, type -1.
     */
    public static String getTestCode(Context context) {
        return getTestCode(context, false);
    }

    public static String getTestCode(Context context, boolean isHttpsEnable) {
        return getTestCodeSecure(context, false, isHttpsEnable);
    }

    public static String getTestCodeSecure(Context context, boolean isSandbox, boolean isHttpsEnable) {
        return getTestCodeWithType(context, isSandbox, isHttpsEnable, -1);
    }

    /**
     * All test-code overloads end here; with no agent the result is the empty string, not null.
     */
    public static String getTestCodeWithType(Context context, boolean isSandbox, boolean isHttpsEnable, int type) {
        ABTestingAgent targetAgent = getAgent();
        if (targetAgent == null) {
            TeemoLogger.info(TAG, "null agent!");
            return "";
        }

        return targetAgent.getTestCode(context, isSandbox, isHttpsEnable, type);
    }

    /**
     * Same as getTestCode but with type 3, e.g. getTestCodeForType(ctx, true) becomes
     * agent.getTestCode(ctx, false, true, 3).
     */
    public static String getTestCodeForType(Context context, boolean isHttpsEnable) {
        return getTestCodeOptions(context, false, isHttpsEnable);
    }

    public static String getTestCodeOptions(Context context, boolean isSandbox, boolean isHttpsEnable) {
        return getTestCodeWithType(context, isSandbox, isHttpsEnable, 3);
    }

    public static long getLastRefreshTime(Context context) {
        ABTestingAgent targetAgent = getAgent();
        if (targetAgent == null) {
            TeemoLogger.info(TAG, "null agent!");
            return 0;
        } else {
            return targetAgent.getLastRefreshTime(context);
        }
    }

    /**
     * Checks run in order and stop at the first failure: missing context, tracking active, NETWORK
     * switcher off, then GID privacy control denied or an empty id.
     */
    public static boolean canRefresh() {
        TeemoContext teemoContext = TeemoContext.getInstance();
        if (teemoContext == null) {
            TeemoLogger.info(TAG, "ABTesting teemoContext=null");
            return false;
        }
        if (teemoContext.isTracking()) {
            return false;
        }
        if (!teemoContext.isEnabled(Switcher.NETWORK)) {
            TeemoLogger.info(TAG, "ABTesting cancelled refreshing since current NETWORK switcher is Off");
            return false;
        }
        // The id is read from a freshly created event from the context's event factory, so an
        // empty id there also blocks refreshing.
        if (!teemoContext.isControlAllowed(PrivacyControl.C_GID) || TextUtils.isEmpty(teemoContext.getEventFactory().create(teemoContext, false).getId())) {
            TeemoLogger.info(TAG, "ABTesting gid is not allowed or empty");
            return false;
        }

        return true;
    }

    /**
     * Returns defValue untouched when no agent exists; otherwise the agent resolves the value from
     * the flag list.
     */
    public static int getFlagValue(Context context, int[] flags, int defValue, boolean last) {
        ABTestingAgent targetAgent = getAgent();
        if (targetAgent == null) {
            TeemoLogger.info(TAG, "null agent!");
            return defValue;
        }

        return targetAgent.getIntValue(context, flags, defValue, last);
    }

    /**
     * Without an agent this returns false regardless of defValue; with one, defValue is forwarded
     * as the third argument.
     */
    public static boolean isFlagEnabled(Context context, int flag, boolean defValue) {
        ABTestingAgent targetAgent = getAgent();
        if (targetAgent == null) {
            TeemoLogger.info(TAG, "null agent!");
            return false;
        }
        return targetAgent.isFlagEnabled(context, flag, defValue);
    }

    /**
     * A null application is ignored, and the lifecycle callbacks are created only once per
     * process.
     */
    public static void setApplication(Application application) {
        if (application == null) {
            return;
        }
        synchronized (ABTesting.class) {
            if (lifecycle == null) {
                lifecycle = new AppLifecycleCallbacks(application);
            }

        }
    }

    public static void refresh(Context context) {
        refresh(context, false);
    }

    /**
     * Asynchronous form: passes the application context, isHttpsEnable as second argument,
     * defaultType and sync=false, and discards the agent's boolean.
     */
    public static void refresh(Context context, boolean isHttpsEnable) {
        ABTestingAgent targetAgent = getAgent();
        if (targetAgent == null) {
            TeemoLogger.info(TAG, "null agent!");
            return;
        }

        targetAgent.refresh(context.getApplicationContext(), isHttpsEnable, defaultType, false);
    }

    /**
     * Blocking form with sync=true; the agent's boolean is returned and false means no agent.
     */
    public static boolean refreshSync(Context context) {
        ABTestingAgent targetAgent = getAgent();
        if (targetAgent == null) {
            TeemoLogger.info(TAG, "null agent!");
            return false;
        }

        return targetAgent.refresh(context.getApplicationContext(), false, defaultType, true);
    }

    public static void setSwitchers(Context context, SparseBooleanArray switcher) {
        ABTestingAgent targetAgent = getAgent();
        if (targetAgent == null) {
            TeemoLogger.info(TAG, "null agent!");
            return;
        }

        targetAgent.setSwitchers(context, switcher);
    }

    public static void setSwitchersWithType(Context context, SparseBooleanArray switcher, int type) {
        ABTestingAgent targetAgent = getAgent();
        if (targetAgent == null) {
            TeemoLogger.info(TAG, "null agent!");
            return;
        }
        targetAgent.setSwitchersWithType(context, switcher, type);
    }

    /**
     * Public mutable settings read by init and the agent; autoRefresh stays null until set, which
     * init treats as "use the debug flag".
     */
    public final static class Builder {
        public Context context;
        public ABTestingConfig[] configs;
        public String appId;
        public String channel;
        public ABTestingConstants.ENV_P_TYPE envType;
        public boolean sandbox;
        public boolean secure;
        public ABTestingConstants.INIT_MODES initMode;
        public byte flags;
        public Boolean autoRefresh = null;

        public Builder(@NonNull Context context) {
            // Keeps only the application context so the builder never holds an Activity.
            this.context = context.getApplicationContext();
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setFlags(byte flags) {
            this.flags = flags;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setEnvType(ABTestingConstants.ENV_P_TYPE envType) {
            this.envType = envType;
            return this;
        }

        public Builder setInitMode(ABTestingConstants.INIT_MODES initMode) {
            this.initMode = initMode;
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            this.sandbox = sandbox;
            return this;
        }

        public Builder setConfigs(ABTestingConfig... configs) {
            this.configs = configs;
            return this;
        }

        public Builder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public Builder setAutoRefresh(Boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        /**
         * Returns nothing; the configured agent is reachable afterwards through ABTesting's static
         * methods.
         */
        public void build() {
            init(this);
        }
    }
}
