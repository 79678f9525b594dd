package app.dialog

import android.app.Activity
import android.app.Dialog
import app.system.DataReport
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.databinding.DialogApplyNotificationBannerBinding

/**
 * The notification-permission banner that MainActivity shows once on oppo channels while it asks
 * for the notification permission, and dismisses on a later resume.
 */
class OppoHelper(private val activity: Activity) {

    private var dialog: Dialog? = null

    fun show() {
        if (activity.isFinishing || dialog?.isShowing == true) return
        val binding = DialogApplyNotificationBannerBinding.inflate(activity.layoutInflater, null, false)
        dialog = Dialog(activity, R.style.LoadingDialog).apply {
            setContentView(binding.root)
            show()
        }
        DataReport.reportNotificationPermissionExpose()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
