/*
 * Keeps a label with a weak reference to an activity, so the holder does not keep the activity
 * alive; getActivity returns null once it is collected.
 */
package app.account.login;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityLabelHolder {
    public final WeakReference<Activity> activityRef;
    public String label;

    public ActivityLabelHolder(Activity activity, String label, String extra) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.label = label;
    }

    public Activity getActivity() {
        return this.activityRef.get();
    }
}
