/*
 * Subclasses implement onTaskResult, which runs only while the target is still usable: not
 * collected, not a finishing Activity, and not a Fragment that is detached or not added. Otherwise
 * the result is dropped silently. onTaskStart is an optional hook that receives the target, or
 * null.
 */
package app.account.ui;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * 异步任务，以弱引用持有目标
 *
 * @param <Target> 任务要更新或显示的目标
 */
public abstract class WeakTargetAsyncTask<Target, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public WeakReference<Target> targetRef;

    /**
     * A null target leaves targetRef null, so onTaskStart gets null and onPostExecute never
     * delivers a result.
     */
    public WeakTargetAsyncTask(Target target) {
        // null 值校验
        if (target != null) {
            this.targetRef = new WeakReference<>(target);
        }
    }

    @Override
    public void onPostExecute(Result result) {
        if (targetRef == null) {
            return;
        }
        Target target = targetRef.get();
        if (target == null) {
            return;
        }
        // 是否已经结束
        if (target instanceof Activity && ((Activity) target).isFinishing()) {
            return;
        }
        // 是否已经从界面分离
        if (target instanceof Fragment && (((Fragment) target).isDetached() || !((Fragment) target).isAdded())) {
            return;
        }
        onTaskResult(target, result);
    }

    @Override
    public void onPreExecute() {
        onTaskStart(targetRef != null ? targetRef.get() : null);
    }

    public void onTaskStart(Target target) {
    }

    public abstract void onTaskResult(@NonNull Target target, Result result);
}
