/*
 * A share sheet pinned to the bottom of the screen that shares a title, description, image URL and
 * style through ShareUtil.shareWithLoading, choosing WeChat friends or moments from the clicked
 * item. Each platform click dismisses the sheet, then shares if the activity is still alive, then
 * reports a click event. The dismiss listener posts a failed result with the UNKNOWN platform id
 * on every dismiss, through ShareManager's legacy call.
 */
package com.renvozo.dalvovia.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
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
class ShareDialog protected constructor(activity: FragmentActivity) :
    BaseDialog(activity, 0) {
    lateinit var mBinding: DialogShareBinding
    /**
     * Weak, so the dialog does not keep the activity reachable.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding =
            DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_share, null, false)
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
            // No check is made here, so this also fires for the dismiss that share() performs
            // before sharing.
            ShareManager.postShareResultLegacy(false, SharePlatform.UNKNOWN.shareId)
        }
    }

    private var shareTitle: String? = null
    private var shareDescription: String? = null
    private var shareImageUrl: String? = null
    private var shareStyle = 0
    private var callback: RenderController? = null

    private fun dismissDialog() {
        if (isShowing)
            dismiss()
    }

    /**
     * The sheet is dismissed first; if the activity has been collected, nothing is shared.
     */
    private fun share(isCircle: Boolean) {
        if (isShowing) {
            dismiss()
        }
        activityRef?.get()?.let {
            // The platform comes from isCircle: the ll_circle items pass true and map to
            // WEIXIN_CIRCLE, while the ll_weixin items map to WEIXIN_FRIEND.
            ShareUtil.shareWithLoading(
                it,
                shareTitle,
                shareDescription,
                shareImageUrl,
                shareStyle,
                callback,
                if (isCircle) SharePlatform.WEIXIN_CIRCLE else SharePlatform.WEIXIN_FRIEND
            )
        }
    }

    private fun onClick(v: View) {
        when (v.id) {
            // Cancel only dismisses if the sheet is showing, which still triggers the failure
            // report above.
            R.id.tv_cancel -> dismissDialog()
            R.id.ll_weixin, R.id.ll_weixin_img -> {
                share(isCircle = false)
                DataReport.reportEvent(
                    "share_weixin_click",
                    DALVOVIAApplication.uuid
                )
            }
            R.id.ll_circle, R.id.ll_circle_img -> {
                share(isCircle = true)
                DataReport.reportEvent(
                    "share_pyq_click",
                    DALVOVIAApplication.uuid
                )
            }
        }
    }
}
