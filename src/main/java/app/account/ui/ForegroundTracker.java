/*
 * Application-wide lifecycle hook. Every created activity registers the token broadcast receiver,
 * and every destroyed one has its callbacks unregistered from CallbackRegistry. A
 * started-minus-stopped count detects moves between foreground and background. Only the move to
 * foreground does work, calling AccountStatistics.checkNeedCallStatistics; the move to background
 * is only logged.
 */
package app.account.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.webauth.MeltaZaTokenBroadcastReceiver;

import account.api.CallbackRegistry;
import account.network.AccountStatistics;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities started and not yet stopped; going from 0 to 1 marks a return to the
     * foreground. It is changed only from lifecycle callbacks, which arrive on the main thread.
     */
    public int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MeltaZaTokenBroadcastReceiver.register(activity);

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0) {
            MeltaZaLog.debug(">>>>>>>>>>>>>>>>>>>switch forground");
            AccountStatistics.checkNeedCallStatistics();
        }
        startedCount++;
    }


    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        MeltaZaLog.debug("onActivityStopped: -- " + startedCount);
        if (startedCount == 0) {
            MeltaZaLog.debug(">>>>>>>>>>>>>>>>>>>switch background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CallbackRegistry.unregisterCallbacks(activity);

    }
}
