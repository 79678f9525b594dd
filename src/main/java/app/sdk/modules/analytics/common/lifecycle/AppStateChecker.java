/*
 * Keeps a static count of activities that have started and not yet stopped, and reports the app as
 * active or visible while that count is above zero. Until register runs, the count stays 0, so
 * both checks return false. Register also keeps the caller's user id.
 */
package app.sdk.modules.analytics.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Whether the app is in the foreground, counted from the started activities once the analytics
 * client has registered the app's activity callbacks.
 */
public final class AppStateChecker {
    private static volatile int started;
    private static volatile String userId;
    private static volatile boolean registered;

    private AppStateChecker() {
    }

    public static synchronized void register(Application application, String uid,
                                             Application.ActivityLifecycleCallbacks callbacks) {
        // The user id is replaced on every call, even when the application is null or registration
        // already happened.
        userId = uid;
        // After the first successful call, later calls only update the user id.
        if (application == null || registered) {
            return;
        }
        registered = true;
        if (callbacks != null) {
            application.registerActivityLifecycleCallbacks(callbacks);
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Going from activity A to B, B starts before A stops, so the count goes 1, 2, 1
                // and never reaches zero.
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The floor keeps a stop with no counted start, such as one for an activity
                // started before registration, from making the count negative.
                if (started > 0) {
                    started--;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isActive() {
        return started > 0;
    }

    public static boolean isVisible() {
        return started > 0;
    }

    public static String getUserId() {
        return userId;
    }

    /** Told when the app comes to the foreground (true) or goes to the background (false). */
    public interface StateListener {
        void onStateChanged(boolean foreground);
    }
}
