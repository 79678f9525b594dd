/*
 * Keeps one process-wide RemoteApp that owns an AppConfig, the application context and a
 * ComponentRegistry. initializeApp reads the config from resources, and initializeWithExecutor
 * builds the instance once under instanceLock and then starts components. The component list comes
 * from discovery metadata, or from the discovery service class if that lookup fails. When the user
 * is still locked, starting is put off: UnlockReceiver waits for ACTION_USER_UNLOCKED and then
 * starts components again.
 */
package remote.app;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.renvozo.remote.componets.RemoteDiscoveryService;
import com.renvozo.remote.componets.RemoteDiscoveryServiceMetadata;

import lib.sdk.remote.components.Component;
import lib.sdk.remote.components.ComponentLocator;
import lib.sdk.remote.components.ComponentRegistry;
import lib.sdk.remote.components.Dependency;
import lib.sdk.remote.components.Preconditions;
import app.executor.ExecutorWrapper;
import app.executor.ThreadPools;
import app.device2.ProcessNames;
import app.device2.UserUnlockChecker;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 远程服务的主要入口点。
 * <p>
 * 通过 initializeApp(Context) 从资源配置初始化，或通过 initializeWithConfig 提供配置。
 * 随后您可以使用RemoteApp getInstance（）方法获得RemoteApp实例。
 */
public final class RemoteApp {

    private static final String TAG = "RemoteApp";
    /**
     * Guards creation of the static instance. UnlockReceiver also takes it, so a refresh cannot
     * run while the instance is being created.
     */
    public static final Object instanceLock = new Object();
    /**
     * Registry work handed to this executor is posted to the main looper, not run on the calling
     * thread.
     */
    public static final Executor defaultExecutor = new MainThreadExecutor();

    /**
     * volatile lets the unlocked first check in the double-checked pattern see a fully built
     * instance that another thread published.
     */
    public static volatile RemoteApp instance;

    public final AppConfig config;

    public final Context appContext;

    public final ComponentRegistry registry;


    public RemoteApp(
            Context applicationContext,
            AppConfig appConfig,
            @Nullable Executor userExecutor) {

        Preconditions.checkNotNull(applicationContext);
        this.appContext = applicationContext;
        this.config = Preconditions.checkNotNull(appConfig);

        List<Component> componentFactories;
        // Any Throwable from the metadata lookup, not only an Exception, switches to class-based
        // discovery.
        try {
            componentFactories =
                    ComponentLocator.locate(applicationContext, RemoteDiscoveryServiceMetadata.getMetadata(applicationContext)).getComponents();
        } catch (Throwable throwable) {
            // Fall back to discovering components from the service class.
            componentFactories =
                    ComponentLocator.locateClass(applicationContext, RemoteDiscoveryService.class)
                            .getComponents();
        }

        Executor uiExecutor;
        // With no caller executor, the ThreadPools executor serves both the Executor and the
        // ExecutorService dependencies. A caller's executor is used directly for Executor and
        // wrapped in ExecutorWrapper for ExecutorService.
        if (userExecutor == null) {
            userExecutor = ThreadPools.getExecutor();
            uiExecutor = userExecutor;
        } else {
            uiExecutor = new ExecutorWrapper(userExecutor);
        }

        // Registers the context, this app, its config and both executors as required dependencies,
        // so components can ask for any of these types.
        registry =
                new ComponentRegistry(
                        defaultExecutor,
                        userExecutor,
                        componentFactories,
                        Dependency.required(applicationContext, Context.class),
                        Dependency.required(this, RemoteApp.class),
                        Dependency.required(appConfig, AppConfig.class),
                        Dependency.required(uiExecutor, ExecutorService.class),
                        Dependency.required(userExecutor, Executor.class));

    }


    /**
     * May return null before initialization. requireInstance throws in that case instead.
     */
    public static RemoteApp getInstance() {
        return instance;
    }

    public static Object getInstanceLock() {
        return instanceLock;
    }

    public static void refreshInstance(RemoteApp app) {
        app.startComponents();
    }

    // **************************************************
    //               API methods
    // **************************************************

    /** 返回此RemoteApp的初始化实例。 */
    @NonNull
    public static RemoteApp requireInstance() {
        // Takes the lock only to recheck a null instance. The error names the current process,
        // since each process needs its own initialization.
        if(instance == null) {
            synchronized (instanceLock) {
                if(instance == null) {
                    throw new IllegalStateException(
                            "RemoteApp 尚未初始化，当前进程： "
                                    + ProcessNames.getProcessName()
                                    + ". 请确保已经正确调用了 RemoteApp.initializeApp(Context) .");
                }
            }

        }
        return instance;
    }

    @Nullable
    public static RemoteApp initializeApp(@NonNull Context context) {
        // An existing instance is returned as it is, without reading resources or calling
        // startComponents again.
        if(instance == null) {
            AppConfig config = AppConfig.fromContext(context);
            if(config == null) {
                Log.w(TAG,
                        "RemoteApp 初始化失败，没有找到默认res方式配置，或者你已经做了相关配置，但是使用了资源混淆功能，请参阅文档处理.");
                return null;
            }
            return initializeWithConfig(context, config);
        }

        return instance;
    }

    /**
     * 初始化默认的RemoteApp，使用提供的配置。
     *
     * @return 默认的应用实例。
     */
    @NonNull
    public static RemoteApp initializeWithConfig(@NonNull Context context, @NonNull AppConfig config) {
        return initializeWithExecutor(context, config, null);
    }

    /**
     * 初始化默认的RemoteApp，使用提供的配置以及自定义的Executor。
     *
     * @return 默认的应用实例。
     */
    @NonNull
    public static RemoteApp initializeWithExecutor(@NonNull Context context, @NonNull AppConfig config,
                                                   @Nullable Executor executor) {
        // Stores the application context when one is available. The instance sits in a static
        // field and outlives any shorter-lived context passed in.
        if( context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        // 双重检查加锁，只创建一次实例
        if(instance == null) {
            // A second initialize call keeps the first instance, and its config and executor
            // arguments are ignored.
            synchronized (instanceLock) {
                if(instance == null) {
                    Preconditions.checkNotNull(context, "Application context cannot be null.");
                    instance = new RemoteApp(context, config, executor);
                }
            }
        }

        // Runs on every call, including when the instance already existed, so each initialize call
        // tries to start components again.
        instance.startComponents();
        return instance;
    }


    /**
     * 从组件注册表中获取指定类的组件实例。
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public <T> T getComponent(Class<T> componentClass) {
        // Resolution is left entirely to the registry, which was filled in the constructor.
        return registry.get(componentClass);
    }

    /** 返回此RemoteApp的配置。 */
    @NonNull
    public AppConfig getConfig() {
        return config;
    }

    public final void startComponents() {
        // While the user is locked, the registry is not initialized and an unlock listener is
        // registered instead. Once unlocked, initialize(true) runs at once.
        boolean isLockState = !UserUnlockChecker.isUserUnlocked(appContext);
        if(isLockState) {
            UnlockReceiver.register(appContext);
        } else {
            registry.initialize(true);
        }
    }


    public static class MainThreadExecutor implements Executor {
        /**
         * Created when the class loads and bound to the main looper, so every execute call goes
         * through this one handler.
         */
        public static final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static class UnlockReceiver extends BroadcastReceiver {
        /**
         * Holds the receiver that won registration. Nothing here resets it, so after the first
         * registration later register calls add no receiver.
         */
        public static AtomicReference<UnlockReceiver> pending = new AtomicReference<UnlockReceiver>();

        public final Context appContext;

        public UnlockReceiver(Context appContext) {
            this.appContext = appContext;
        }

        public static void register(Context appContext) {
            registerReceiver(appContext);
        }

        public static void registerReceiver(Context appContext) {
            // The first get skips building a receiver once one is set. compareAndSet makes sure
            // only one of several racing callers registers.
            if (pending.get() == null) {
                UnlockReceiver receiver = new UnlockReceiver(appContext);
                if (pending.compareAndSet(null, receiver)) {
                    IntentFilter unlockIntentFilter = new IntentFilter(Intent.ACTION_USER_UNLOCKED);
                    appContext.registerReceiver(receiver, unlockIntentFilter);
                }
            }
        }

        public void unregister() {
            appContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rechecks the instance under the same lock used for creation. refreshInstance calls
            // startComponents, which now finds the user unlocked and initializes the registry.
            RemoteApp instance = RemoteApp.getInstance();
            if (instance != null) {
                synchronized (RemoteApp.getInstanceLock()) {
                    instance = RemoteApp.getInstance();
                    if (instance != null) {
                        refreshInstance(instance);
                    }
                }
            }

            // Unregisters even when no instance exists, using the same context it was registered
            // on.
            unregister();
        }
    }
}
