/*
 * Holds an activity weakly so that it can be collected; getActivity returns null once it has been.
 */
package app.account.login

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityRef(isDestroy: Boolean, activity: Activity) {
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    fun getActivity(): Activity? = activityRef.get()
}
