/*
 * A share sheet pinned to the bottom of the screen that sends the caller's ShareParams to WeChat
 * friends or moments. It must be built through newInstance, which supplies shareParams, the
 * activity and the callback. When a platform is clicked, that platform is written into shareParams
 * and the sheet is marked as shared and dismissed. ShareUtil.shareWeixin then runs if the activity
 * is still alive, and a click event is reported. Any dismiss without a share posts a failed result
 * to ShareManager for the platform currently in shareParams.
 */
package com.renvozo.dalvovia.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import com.renvozo.mtcpweb.share.ShareParams
import com.renvozo.mtcpweb.share.SharePlatform
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseDialog
import com.renvozo.dalvovia.databinding.DialogShareBinding
import com.renvozo.dalvovia.utilities.ShareUtil
import app.system.DataReport
import app.base.sns.framework.platform.IListener as RenderController
import app.share.ShareManager
import java.lang.ref.WeakReference

/**
 * 分享弹窗
 */
class NewShareDialog(activity: FragmentActivity) : BaseDialog(activity, R.style.lucky_wheel_dialog) {
    /**
     * Weak, so the dialog does not keep the activity reachable once it is gone.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null
    private lateinit var mBinding: DialogShareBinding
    /**
     * Reset on each show and set just before share() dismisses, so the dismiss listener can tell a
     * share from a cancel.
     */
    private var shareDone: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding =
                DataBindingUtil.inflate(
                        LayoutInflater.from(context),
                        R.layout.dialog_share,
                        null,
                        false
                )
        setContentView(mBinding.root)
        mBinding.setClickListener { onClick(it) }
        val window = window
        window?.let {
            it.setGravity(Gravity.BOTTOM) //Dialog中view居底部显示
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }

        setOnDismissListener {
            if (!shareDone)
                // On cancel, back or an outside tap, this reports false for whatever platform
                // shareParams holds; after a plain cancel, that is the caller's initial platform.
                ShareManager.postShareResult(false, shareParams.platform)
        }
    }

    override fun show() {
        super.show()
        // Reset after super.show(), so a reopened sheet reports a cancel again.
        shareDone = false
    }

    private var callback: RenderController? = null

    private fun dismissDialog() {
        if (isShowing)
            dismiss()
    }

    private fun share() {
        if (isShowing) {
            // Must be set before dismiss(), because the dismiss listener reads it.
            shareDone = true
            dismiss()
        }
        // If the activity has been collected, nothing is shared and no failure is posted, since
        // shareDone is already true.
        activityRef?.get()?.let {
            ShareUtil.shareWeixin(it, shareParams, callback)
        }
    }

    private fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> dismissDialog()
            R.id.ll_weixin, R.id.ll_weixin_img -> {
                // This changes the caller's ShareParams object, which is the same instance passed
                // to newInstance.
                shareParams.platform = SharePlatform.WEIXIN_FRIEND
                share()
                DataReport.reportEvent(
                        "share_weixin_click",
                        DALVOVIAApplication.uuid
                )
            }
            R.id.ll_circle, R.id.ll_circle_img -> {
                shareParams.platform = SharePlatform.WEIXIN_CIRCLE
                share()
                DataReport.reportEvent(
                        "share_pyq_click",
                        DALVOVIAApplication.uuid
                )
            }
        }
    }

    /**
     * Assigned only by newInstance; it is read by the dismiss listener, so a dialog made any other
     * way throws when dismissed.
     */
    private lateinit var shareParams: ShareParams

    companion object {
        /**
         * The only path that sets shareParams, the weak activity reference and the callback before
         * the dialog is shown.
         */
        fun newInstance(activity: FragmentActivity, shareParams: ShareParams, callback: RenderController?): NewShareDialog {
            val result = NewShareDialog(activity)
            result.shareParams = shareParams
            result.activityRef = WeakReference(activity)
            result.callback = callback
            return result
        }
    }
}
