package app.talnenix.ui.util

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.ui.VipSubLoadingDialog

/** Shows one loading dialog of the subscription SDK at a time, in the caller's window theme. */
object LoadingDialogHelper {

    private var dialog: VipSubLoadingDialog? = null

    @JvmStatic
    val instance: LoadingDialogHelper
        get() = this

    @JvmStatic
    fun showLoading(activity: FragmentActivity, themeResId: Int) {
        hideLoading()
        if (activity.isFinishing || activity.isDestroyed) return
        dialog = VipSubLoadingDialog(themeResId).also {
            it.show(activity.supportFragmentManager, "VipSubLoadingDialog")
        }
    }

    @JvmStatic
    fun hideLoading() {
        dialog?.takeIf { it.isAdded || it.fragmentManager != null }?.dismissAllowingStateLoss()
        dialog = null
    }
}
