/*
 * Pairs a weakly held, possibly null activity with an aborted flag that defaults to false.
 * getActivity returns null after collection or when no activity was given.
 */
package app.lib.account.sdk.login.data

import android.app.Activity
import java.lang.ref.WeakReference

class AccountActivityRef(activity: Activity?, private val aborted: Boolean = false) {
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    fun getActivity(): Activity? = activityRef.get()

    fun isAborted(): Boolean {
        return aborted
    }
}
