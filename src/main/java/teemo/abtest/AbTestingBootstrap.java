/*
 * Configures and builds the ABTesting library from a fluent AbTestingBuilder, and separately
 * registers the local event receiver. Callers get a builder from builder(context), set its fields,
 * and call start(). start() goes through init to initAbTesting, which copies the builder's fields
 * onto an ABTesting.Builder and calls build(). Initialization goes ahead even when TeemoContext is
 * not ready; that case is only logged.
 */
package teemo.abtest;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.abtesting.ABTestingConstants;
import ab.testing.ABTesting;
import ab.testing.ABTestingConfig;
import app.control.TeemoContext;
import analytics.reporting.TeemoLogger;

public class AbTestingBootstrap {

    public static void init(AbTestingBuilder builder) {
        initAbTesting(builder);
    }

    //初始化ab测试
    public static void initAbTesting(AbTestingBuilder builder) {
        TeemoContext instance = TeemoContext.getInstance();
        if (instance == null || TextUtils.isEmpty(instance.getAppKey()) || TextUtils.isEmpty(instance.getAbAesKey())) {
            TeemoLogger.debug("TeemoExtend", "init: ab is init before teemo ready! may something happen");
        }
        // enabled, appKey, channel and flags have no builder setters and are read from the public
        // fields as they stand.
        ABTesting.Builder abBuilder = ABTesting.builder(builder.appContext);
        abBuilder.setSecure(builder.debug);
        abBuilder.setInitMode(builder.initMode);
        abBuilder.setConfigs(builder.modules);
        abBuilder.setSandbox(builder.cacheEnabled);
        abBuilder.setEnvType(builder.envType);
        abBuilder.setChannel(builder.appKey);
        abBuilder.setAppId(builder.channel);
        abBuilder.setFlags(builder.flags);
        abBuilder.setAutoRefresh(builder.enabled);
        abBuilder.build();
    }

    //<editor-fold desc="创建构建者对象">

    public static AbTestingBuilder builder(@NonNull Context context) {
        return new AbTestingBuilder(context);
    }

    public static final class AbTestingBuilder {

        public Context appContext;
        public boolean debug;
        public ABTestingConstants.ENV_P_TYPE envType;
        public ABTestingConstants.INIT_MODES initMode;
        public Boolean enabled;
        public String appKey;
        public String channel;
        public boolean cacheEnabled;
        public byte flags;
        public ABTestingConfig[] modules;

        public AbTestingBuilder(@NonNull Context context) {
            // Only the application context is kept, so the builder does not hold on to an
            // Activity.
            this.appContext = context.getApplicationContext();
        }

        public AbTestingBuilder setEnvType(ABTestingConstants.ENV_P_TYPE envType) {
            this.envType = envType;
            return this;
        }

        public AbTestingBuilder setInitMode(ABTestingConstants.INIT_MODES initMode) {
            this.initMode = initMode;
            return this;
        }

        public AbTestingBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public AbTestingBuilder setModules(ABTestingConfig... modules) {
            this.modules = modules;
            return this;
        }

        public AbTestingBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Hands this builder to init, which reads its fields at that moment.
         */
        public void start() {
            AbTestingBootstrap.init(this);
        }
    }

    //</editor-fold>

    //<editor-fold desc="事件广播接收者">

    /***
     * 注册事件广播接收者
     */
    public static void startReceiver() {
        // Registration happens only when TeemoContext exists and has a context; otherwise an error
        // is logged and no receiver is created.
        TeemoContext instance = TeemoContext.getInstance();
        if (instance != null
                && instance.getContext() != null) {
            EventPostReceiver.initInstance(TeemoContext.getInstance().getContext());
            return;
        }
        TeemoLogger.error("TeemoExtend_startReceiverBroadcast",
                "TeemoContext.instance() == null || instance.getContext() == null");
    }
    //</editor-fold>
}
