/*
 * Holds an activity only weakly; getActivity returns null once the activity is collected, and the
 * public reference field can be replaced.
 */
package app.account.login;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ActivityRefWithFlag {
    public WeakReference<Activity> activityRef;

    public ActivityRefWithFlag(Activity activity, boolean flag) {
        this.activityRef = new WeakReference<>(activity);

    }
    public @Nullable Activity getActivity() {
        return this.activityRef.get();
    }
}
