/*
 * Shows a user's rights summary in a themed dialog with a title, up to two tip lines, and either a
 * fallback image when there are no rights items or a vertical list of them with a subtitle. The
 * window is styled before super.show() and the content is inflated after it, on every show() call.
 * The submit button only dismisses the dialog.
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
import app.billing.model.UserRightsInfoData
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.ResourceHelper
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog
import com.renvozo.library.mtsubxml.databinding.TalnenixVipDialogVipSubRightsInfoDialogAlertBinding
import com.renvozo.library.mtsubxml.ui.RightsInfoDialogAdapter

class RightInfoDialog (private val activity: Activity,
                       private val themeResId: Int,
                       private var rightInfo: UserRightsInfoData,
)  : SecureDialog(activity, themeResId){
    fun getActivity(): Activity {
        return activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        applyWindowStyle()
        super.show()
        inflateContent()
    }


    private fun inflateContent() {
        val binding = TalnenixVipDialogVipSubRightsInfoDialogAlertBinding.inflate(
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .cloneInContext(ContextThemeWrapper(context, themeResId))
        )
        binding.tvDialogTitle.text = rightInfo.mainTitle
        // If showTips is null or has fewer than two entries, the missing lines are left empty.
        binding.talnenixVipRightsInfoTv1.text = rightInfo.showTips?.getOrNull(0)?.toString().orEmpty()
        binding.talnenixVipRightsInfoTv2.text = rightInfo.showTips?.getOrNull(1)?.toString().orEmpty()
        // With no showItems, only the image is made visible. The list and tvDialogMessage are set
        // only in the else branch, so subTitle is not shown in that case.
        if (rightInfo.showItems.isEmpty()){
            binding.talnenixVipRightsInfoIv.visibility = View.VISIBLE
        }else{
            binding.rightsInfoDialogRv.visibility = View.VISIBLE
            binding.rightsInfoDialogRv.layoutManager = AutoLinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // More than three items caps the list at 94 dp, so longer lists scroll within that
            // height. The cast requires the list's parent to be a LinearLayout. The params are
            // changed before setContentView, so the first layout already uses them.
            if(rightInfo.showItems.size > 3){
                (binding.rightsInfoDialogRv.layoutParams as LinearLayout.LayoutParams).height =
                    DensityUtils.dpToPxInt(94);
            }
            binding.tvDialogMessage.visibility = View.VISIBLE
            binding.rightsInfoDialogRv.adapter = RightsInfoDialogAdapter(rightInfo.showItems)
            binding.tvDialogMessage.text = rightInfo.subTitle
        }
        binding.talnenixVipLlVipSubProductSubmit.setOnClickListener {
            dismiss()
        }

        setContentView(binding.root)
    }

    /**
     * Styles the window like the retention dialog but without a navigation bar colour. It copies
     * the activity's systemUiVisibility, adds SYSTEM_UI_FLAG_LAYOUT_STABLE and sets a mask overlay
     * background, and nothing happens while window is null.
     */
    private fun applyWindowStyle() {
        window?.run {
            // 获取Activity的window对象
            val activityWindow = activity.window
            // 获取Activity的systemUiVisibility
            val systemUiVisibility = activityWindow.decorView.systemUiVisibility
            decorView.systemUiVisibility =
                systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            val talnenixBackgroundMaskOverlay =
                ResourceHelper.getThemeColor(context, R.attr.talnenix_color_backgroundMaskOverlay)
            setBackgroundDrawable(ColorDrawable(talnenixBackgroundMaskOverlay))
        }
    }
}
