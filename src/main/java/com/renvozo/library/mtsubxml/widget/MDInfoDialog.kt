/*
 * Shows a dialog with a balance breakdown from an AccountBalanceData: a title, a vertical list of
 * meiyeDayNumList entries, a hint message and a total, closed by a single submit button. show()
 * styles the window first, then lets the base dialog show, and only then inflates the layout and
 * binds data in initContent. Because of that order, binding stays null until the first show.
 * dismiss() notifies the optional DismissListener after the base dismissal.
 */
package com.renvozo.library.mtsubxml.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.model.AccountBalanceData
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.ResourceHelper
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog
import com.renvozo.library.mtsubxml.databinding.TalnenixVipDialogVipSubMdInfoDialogAlertBinding
import com.renvozo.library.mtsubxml.ui.MDInfoDialogAdapter

class MDInfoDialog(
    private val activity: Activity,
    private val themeResId: Int,
    private var rightInfo: AccountBalanceData,
    private val dismissListener: DismissListener? = null
) : SecureDialog(activity, themeResId) {

    /**
     * Null until initContent runs from show, and replaced by a fresh inflation on every show.
     */
    private var binding: TalnenixVipDialogVipSubMdInfoDialogAlertBinding? = null

    interface DismissListener {
        fun onDismiss()
    }

    fun getActivity(): Activity {
        return activity
    }

    fun getBinding(): TalnenixVipDialogVipSubMdInfoDialogAlertBinding {
        // The !! throws if this is reached before show has called initContent.
        return binding!!
    }

    fun initContent() {
        val originContext = context
        // The inflater is cloned with a ContextThemeWrapper over themeResId so the inflated views
        // resolve attributes from the dialog theme.
        binding = TalnenixVipDialogVipSubMdInfoDialogAlertBinding.inflate(
            (originContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .cloneInContext(ContextThemeWrapper(context, themeResId))
        )
        setContentView(getBinding().root)

        getBinding().tvDialogTitle.apply {
            text = ResourceHelper.getString(R.string.talnenix_md_remaining_meidou)
        }

        getBinding().rightsInfoDialogRv.visibility = View.VISIBLE
        getBinding().rightsInfoDialogRv.layoutManager =
            AutoLinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        // With more than three entries the list is fixed at 94dp tall so it scrolls; three or
        // fewer keep the height given in the layout.
        if (rightInfo.meiyeDayNumList.size > 3) {
            val layoutParams = getBinding().rightsInfoDialogRv.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = DensityUtils.dpInt(94)
        }

        getBinding().tvDialogMessage.visibility = View.VISIBLE
        getBinding().rightsInfoDialogRv.adapter = MDInfoDialogAdapter(rightInfo.meiyeDayNumList)
        getBinding().tvDialogMessage.text = ResourceHelper.getString(R.string.talnenix_md_use_expiring_first)
        // The total shown is the sum of meidouAvailableAmount and meiyeForeverAmount, e.g. 30 and
        // 12 display as 42.
        getBinding().talnenixVipRightsInfoItemTv2.text = (rightInfo.meidouAvailableAmount + rightInfo.meiyeForeverAmount).toString()

        getBinding().talnenixVipLlVipSubProductSubmit.setOnClickListener {
            dismiss()
        }
    }

    fun applyWindowStyle() {
        window?.let { window ->
            window.decorView.systemUiVisibility = getActivity().window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            // 设置导航栏颜色与背景色保持一致
            window.navigationBarColor = ResourceHelper.getColor(getActivity(), R.attr.talnenix_color_backgroundPrimary)

            // 获取全局 Dialog 蒙层背景色作为窗口背景
            val backgroundColor = ResourceHelper.getColor(context, R.attr.talnenix_color_backgroundMaskOverlay)
            window.setBackgroundDrawable(ColorDrawable(backgroundColor))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        // 需要保证在 Dialog show 之前触发
        applyWindowStyle()
        super.show()
        // Runs after super.show, so the content view, adapter and texts are rebuilt each time the
        // dialog is shown.
        initContent()
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after the base dismiss, including when the submit button closes the dialog.
        dismissListener?.onDismiss()
    }

}
