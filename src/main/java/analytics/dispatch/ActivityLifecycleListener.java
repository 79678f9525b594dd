/*
 * Turns Android activity lifecycle callbacks into dispatcher calls. Create, start, stop and
 * destroy each resolve an ActivityRecord and dispatch it with codes 1, 2, 3 and 4; resume, pause
 * and save-state do nothing. On start and stop the record is filled in before dispatching: class
 * name on start, and start or stop params when the activity implements ActivityInfoSource and the
 * record has a tag.
 */
package analytics.dispatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.control.TeemoContext;
import analytics.model.activity.ActivityRecord;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Created once per listener and shared by all its callbacks.
     */
    public ActivityDispatcher dispatcher;

    public ActivityLifecycleListener() {
        dispatcher = new ActivityDispatcher();
    }

    /**
     * Uses the context's activity cache when a TeemoContext exists; otherwise it builds a fresh
     * record keyed by the activity's hashCode, with a null tag.
     */
    public final ActivityRecord getActivityRecord(Activity activity) {
        TeemoContext context = TeemoContext.getInstance();
        if (context != null) {
            return context.getActivityCache().apply(activity);
        } else {
            return new ActivityRecord(activity.hashCode(), null, activity.getIntent());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityRecord data = getActivityRecord(activity);
        dispatcher.dispatch(data, 1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityRecord data = getActivityRecord(activity);
        if (activity != null && activity.getClass() != null) {
            // 添加classname
            data.className = activity.getClass().getName();
        }
        // A record built without a context has a null tag, so it never gets params even if the
        // activity supplies them.
        if (data.tag != null && activity instanceof ActivityInfoSource) {
            data.startParams = ((ActivityInfoSource) activity).getStartParams();
        }
        // className and startParams are set before dispatch is called.
        dispatcher.dispatch(data, 2);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Nothing to do
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Nothing to do
    }

    /**
     * take params if activity implements ActivityInfoSource
     * 当前activit退后台的时候
     * @param activity Activity
     */
    @Override
    public void onActivityStopped(Activity activity) {
        ActivityRecord data = getActivityRecord(activity);
        if (data.tag != null && activity instanceof ActivityInfoSource) {
            data.stopParams = ((ActivityInfoSource) activity).getStopParams();
        }
        dispatcher.dispatch(data, 3);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Nothing to do
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityRecord activityRecord = getActivityRecord(activity);
        dispatcher.dispatch(activityRecord, 4);
    }
}
