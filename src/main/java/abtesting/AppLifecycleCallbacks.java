/*
 * Detects foreground and background transitions by counting activities. The constructor registers
 * the instance, so counting starts immediately. The created and started counters begin at -1 and
 * are reset to 0 on first use. The first started activity triggers onAppResume, which refreshes AB
 * data unless no usable identifier exists; the other hooks only log.
 */
package abtesting;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import ab.testing.ABTesting;
import analytics.core.Teemo;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import deviceinfo.helper.EventDeviceInfoHelper;

/**
 * 监听App的前后台切换
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ApplicationLifecycle";

    // 应用启动监听
    public int createdCount = -1;
    // 应用展示监听
    public int startedCount = -1;
    /**
     * Guards both counters. The hooks run inside it, so ABTesting.refresh in onAppResume executes
     * while the lock is held.
     */
    public final Object lock = new Object();

    public AppLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 应用退到后台的回调
     */
    public void onAppPause() {
        TeemoLogger.debug(TAG, "onAppPause: ");
    }

    /**
     * 应用切换回前台回调
     */
    public void onAppResume(Activity lastActivity) {
        TeemoLogger.debug(TAG, "onAppResume: ");

        final TeemoContext teemoContext = TeemoContext.getInstance();
        if (teemoContext != null) {
            // With no TeemoContext this check is skipped and the refresh still runs. An empty ids
            // array also lets the refresh proceed.
            String[] ids = EventDeviceInfoHelper.getAndroidIds(teemoContext);
            //ABT需要id的情况下，都是null则会放弃请求
            if (ids.length > 0 && TextUtils.isEmpty(ids[0]) && TextUtils.isEmpty(Teemo.getGid())) {
                TeemoLogger.error(TAG, "ab required id null!");
                return;
            }
        }
        ABTesting.refresh(lastActivity, false);
    }

    /**
     * 应用启动的回调
     */
    public void onAppStart() {
        TeemoLogger.debug(TAG, "onAppStart: ");
    }

    /**
     * 应用销毁的回调
     */
    public void onAppStop() {
        TeemoLogger.debug(TAG, "onAppStop: ");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (lock) {
            // The -1 sentinel becomes 0 before the increment, so the first created activity makes
            // the count 1 and fires onAppStart. For example: create A (1, start), create B (2),
            // destroy B (1), destroy A (0, stop).
            if (createdCount == -1) {
                createdCount = 0;
            }
            createdCount++;

            if (createdCount == 1) {
                onAppStart();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (lock) {
            if (startedCount == -1) {
                startedCount = 0;
            }
            startedCount++;

            // Only the change from 0 to 1 counts as returning to the foreground. A second activity
            // starting while another is visible (count 2) does not refresh again.
            if (startedCount == 1) {
                onAppResume(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (lock) {
            // Falling back to 0 means no activity is visible, which fires onAppPause; the sentinel
            // is not reapplied here.
            startedCount--;

            if (startedCount == 0) {
                onAppPause();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (lock) {
            createdCount--;

            if (createdCount == 0) {
                onAppStop();
            }
        }
    }
}
