/*
 * register hooks the lifecycle callbacks once and fills static state: a bounded list of "class
 * state millis" lines, a weak reference to the last resumed activity and a count of started
 * activities. The callbacks and the readers share the class lock. Before register runs the history
 * is empty, getActivityName gives "" and isForeground is false.
 */
package app.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

import app.device2.ProcessNames;

/**
 * What the crash reports tell of the UI: the current activity, the last activities created or
 * resumed (newest last), whether the app is in the foreground, and the process name.
 */
public final class ActivityTracker {

    /**
     * At most ten lines are kept. Adding the eleventh first drops the oldest, so the list never
     * grows past ten.
     */
    private static final int HISTORY = 10;
    private static final Deque<String> history = new ArrayDeque<>();
    /**
     * Weak, so the tracker never keeps an activity alive. It starts empty, so get() returns null
     * until a resume.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static int started;
    private static boolean registered;

    private ActivityTracker() {
    }

    public static synchronized void register(Application application) {
        // A second call returns early. Registering twice would record each event twice and count
        // each start twice.
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                record(activity, "created");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // This locks the same class monitor that the static synchronized methods use, so
                // readers see a consistent count.
                synchronized (ActivityTracker.class) {
                    started++;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (ActivityTracker.class) {
                    // current is not cleared on pause or destroy, so it can still point at a
                    // destroyed activity until the next resume or garbage collection.
                    current = new WeakReference<>(activity);
                }
                record(activity, "resumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (ActivityTracker.class) {
                    // Floored at zero, so a stop without a counted start, such as one for an
                    // activity started before register, cannot make the count negative.
                    started = Math.max(0, started - 1);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                record(activity, "destroyed");
            }
        });
    }

    private static synchronized void record(Activity activity, String state) {
        if (history.size() >= HISTORY) {
            history.removeFirst();
        }
        // For example, "app.MainActivity resumed 1234" with the time in epoch milliseconds.
        history.addLast(activity.getClass().getName() + ' ' + state + ' ' + System.currentTimeMillis());
    }

    /**
     * The shared reference is returned as it is, so callers must check get() for null.
     */
    public static synchronized WeakReference<Activity> getCurrentActivityRef() {
        return current;
    }

    /** The current activity's class name, or "" when there is none. */
    public static synchronized String getActivityName() {
        Activity activity = current.get();
        return activity == null ? "" : activity.getClass().getName();
    }

    /** The recorded activity events, one a line, newest last. */
    public static synchronized String getActivityHistory() {
        return String.join("\n", history);
    }

    public static String getActivityInfo() {
        return getActivityHistory();
    }

    public static synchronized boolean isForeground() {
        // True while at least one activity is started and not yet stopped.
        return started > 0;
    }

    /** "foreground" or "background", as the reports tag the scene. */
    public static String getSceneTag() {
        return isForeground() ? "foreground" : "background";
    }

    public static String getProcessName() {
        return ProcessNames.getProcessName();
    }
}
