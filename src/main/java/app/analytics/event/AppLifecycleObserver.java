package app.analytics.event;

import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import app.analytics.sdk.core.base.callback.AppLifecycleListener;
import app.analytics.sdk.core.base.callback.CallbackFactory;
import app.analytics.sdk.core.base.callback.CallbackHolder;
import app.analytics.sdk.core.base.callback.Event;
import analytics.executor.AnalyticsExecutor;
import analytics.reporting.TeemoLogger;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AppLifecycleObserver extends ContentObserver implements CallbackFactory<Event> {

    public static final AppLifecycleObserver INSTANCE = new AppLifecycleObserver();

    private CallbackHolder<Event> processCallback;
    private CallbackHolder<AppLifecycleListener> foregroundCallback;

    public AppLifecycleObserver() {
        super(null);
    }

    public static AppLifecycleObserver getInstance() {
        return INSTANCE;
    }

    public CallbackFactory<AppLifecycleListener> getForegroundListener() {
        return foregroundListener;
    }

    public final void dispatchProcessState(final int state) {
        if (processCallback == null || processCallback.size() <= 0) {
            return;
        }
        AnalyticsExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                processCallback.get().onEvent(state);
            }
        });
    }

    public final void dispatchForeground(final boolean foreground) {
        if (foregroundCallback == null || foregroundCallback.size() <= 0) {
            return;
        }
        AnalyticsExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (foreground) {
                    foregroundCallback.get().onAppStart();
                } else {
                    foregroundCallback.get().onAppStop();
                }
            }
        });
    }

    @Override
    public void setProcessCallback(CallbackHolder<Event> holder) {
        this.processCallback = holder;
    }

    public void onProviderKey(int key) {
        boolean foreground;

        // 102 starts the app and is forwarded as is, 103 stops it and is forwarded as 101
        if (key == 102) {
            foreground = true;
            dispatchProcessState(102);
        } else if (key == 103) {
            foreground = false;
            dispatchProcessState(101);
        } else {
            return;
        }

        dispatchForeground(foreground);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        TeemoLogger.debugFormat("AppLifecycleMonitor", "On provider changed:%s", uri);
        if (uri == null) {
            return;
        }

        String key = uri.getQueryParameter("key");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            int keyInt = Integer.parseInt(key);
            onProviderKey(keyInt);
        } catch (NumberFormatException e) {
            TeemoLogger.errorWithCause("AppLifecycleMonitor", "", e);
        }
    }

    public final CallbackFactory<AppLifecycleListener> foregroundListener = new CallbackFactory<AppLifecycleListener>() {
        @Override
        public void setProcessCallback(CallbackHolder<AppLifecycleListener> holder) {
            AppLifecycleObserver.this.foregroundCallback = holder;
        }
    };
}
