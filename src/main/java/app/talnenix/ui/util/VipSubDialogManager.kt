/*
 * Keeps the most recently created toast dialog, and optionally a weak reference to its activity,
 * in process-wide fields. Each show call creates a new dialog and overwrites the stored one, and
 * clear releases both references.
 */
package app.talnenix.ui.util

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.ui.VipSubToastDialog
import java.lang.ref.WeakReference

object VipSubDialogManager {
    private var currentDialog: VipSubToastDialog? = null
    private var activityRef: WeakReference<FragmentActivity>? = null

    fun showLoading(style: Int, messageRes: Int, activity: FragmentActivity) {
        currentDialog = VipSubToastDialog(style, ResourceHelper.getString(messageRes))
        // All three show methods use the same fragment tag.
        currentDialog?.show(activity.supportFragmentManager, "VipSubLoadingDialog")
    }

    fun showMessage(style: Int, message: String, activity: FragmentActivity) {
        currentDialog = VipSubToastDialog(style, message)
        currentDialog?.show(activity.supportFragmentManager, "VipSubLoadingDialog")
    }

    fun showLoadingWithRef(style: Int, messageRes: Int, activity: FragmentActivity) {
        currentDialog = VipSubToastDialog(style, ResourceHelper.getString(messageRes))
        // The weak reference does not keep the activity alive; the fragment manager is read back
        // through it, and the dialog is shown only if get() still returns the activity.
        activityRef = WeakReference(activity)
        val fm = activityRef?.get()?.supportFragmentManager
        if (fm != null) {
            currentDialog?.show(fm, "VipSubLoadingDialog")
        }
    }

    fun clear() {
        currentDialog = null
        activityRef?.clear()
        activityRef = null
    }
}
