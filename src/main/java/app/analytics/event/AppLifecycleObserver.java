/*
 * Receives app lifecycle changes as content-provider notifications and fans them out to two
 * listener holders. onChange reads an integer key from the notified URI, and onProviderKey maps it
 * to a process state and a foreground flag. Each dispatch method then posts its callback to
 * AnalyticsExecutor. The process holder is set through setCallback and the foreground holder
 * through the separate foregroundListener factory, since a class cannot implement CallbackFactory
 * for two type arguments.
 */
package app.analytics.event;

import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import teemo.sdk.analytics.core.base.observer.CallbackFactory;
import teemo.sdk.analytics.core.base.observer.CallbackHolder;
import teemo.sdk.analytics.core.base.observer.Event;
import analytics.executor.AnalyticsExecutor;
import analytics.reporting.TeemoLogger;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AppLifecycleObserver extends ContentObserver implements CallbackFactory<Event> {

    public static final AppLifecycleObserver INSTANCE = new AppLifecycleObserver();

    private CallbackHolder<Event> processCallback;
    private CallbackHolder<teemo.sdk.analytics.core.base.observer.AppLifecycleObserver> foregroundCallback;

    public AppLifecycleObserver() {
        // No Handler is given, so onChange is not posted to a looper.
        super(null);
    }

    public static AppLifecycleObserver getInstance() {
        return INSTANCE;
    }

    public CallbackFactory<teemo.sdk.analytics.core.base.observer.AppLifecycleObserver> getForegroundListener() {
        return foregroundListener;
    }

    public final void dispatchProcessState(final int state) {
        // Nothing is posted when no holder is set or the holder is empty. The holder is read again
        // inside the task, at the time the executor runs it.
        if (processCallback == null || processCallback.size() <= 0) {
            return;
        }
        AnalyticsExecutor.getInstance().post(new Runnable() {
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
        AnalyticsExecutor.getInstance().post(new Runnable() {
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
    public void setCallback(CallbackHolder<Event> holder) {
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

        // The process state is dispatched before the foreground flag; each goes through the
        // executor as a separate task.
        dispatchForeground(foreground);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        TeemoLogger.debug("AppLifecycleMonitor", "On provider changed:%s", uri);
        if (uri == null) {
            return;
        }

        // A URI without a key, or with a non-numeric key, changes nothing; a parse failure is only
        // logged.
        String key = uri.getQueryParameter("key");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            int keyInt = Integer.parseInt(key);
            onProviderKey(keyInt);
        } catch (NumberFormatException e) {
            TeemoLogger.error("AppLifecycleMonitor", "", e);
        }
    }

    /**
     * Kept as a field so callers can set the foreground holder separately from setCallback; it
     * writes straight into this instance.
     */
    public final CallbackFactory<teemo.sdk.analytics.core.base.observer.AppLifecycleObserver> foregroundListener = new CallbackFactory<teemo.sdk.analytics.core.base.observer.AppLifecycleObserver>() {
        @Override
        public void setCallback(CallbackHolder<teemo.sdk.analytics.core.base.observer.AppLifecycleObserver> holder) {
            AppLifecycleObserver.this.foregroundCallback = holder;
        }
    };
}
