/*
 * Binds one saved account-history entry to a row in the switch-account list, setting the avatar,
 * the plain or masked nickname, the VIP badge and a login-history caption that can expand a nested
 * list of login methods. bindData sets every view from the bean and the edit-mode flag.
 * toggleLoginMethods opens or closes the nested list on tap and writes the new state back to the
 * bean, so a later rebind restores it. buildLoginHistoryText builds the caption with a trailing
 * arrow icon, and a row counts as the current account when bean.uid equals MeltaZa.getUid().
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.common.enums.SceneType
import account.access.AccountAnalytics
import account.api.MeltaZa
import account.dialog2.VerticalImageSpan
import account.history.UserHistoryListener
import account.network.AccountStatistics
import app.account.ui.AvatarLoader
import app.account.ui.DeviceInfo2
import app.base.util.view.display.DensityUtils

/**
 * The activity is kept only for the statistics call made on expand. Every child view is looked up
 * once here, so the row layout must contain each id below, or the non-null property assignment
 * fails.
 */
class SwitchAccountViewHolder(
    val activity: Activity,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)

    val nickNameView: TextView = itemView.findViewById(R.id.tv_nick_name)

    val clearView: TextView = itemView.findViewById(R.id.tv_clear)

    val currentAccountIcon: ImageView = itemView.findViewById(R.id.iv_current_account)

    val vipIcon: ImageView = itemView.findViewById(R.id.iv_vip_icon)

    val loginDescView: TextView = itemView.findViewById(R.id.tv_login_desc)

    val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)

    val contentLayout: View = itemView.findViewById(R.id.cly_content)

    val shadowView: View = itemView.findViewById(R.id.shadow)

    fun bindData(
        bean: MeltaZaUserHistoryBean,
        isEditMode: Boolean,
        listener: UserHistoryListener?
    ) {
        // 头像与当前显示的不一致时，先显示默认头像
        if (bean.avatar != avatarView.getTag(avatarView.id)) {
            // The tag stored under the view's own id is compared with the bean's avatar. On a
            // match the current image is kept; otherwise the default head shows until the load
            // below replaces it.
            avatarView.setImageResource(R.drawable.meltaza_default_head_ic)
        }
        val vipIconUrl = bean.vip?.vipIcon
        if (vipIconUrl.isNullOrEmpty()) {
            // GONE rather than INVISIBLE, so a missing badge takes no space in the row.
            vipIcon.visibility = View.GONE
        } else {
            vipIcon.visibility = View.VISIBLE
            AvatarLoader.loadBitmapIntoView(
                vipIcon,
                vipIconUrl
            )
        }
        // In edit mode, or with no login methods, the raw string is shown with no arrow. Otherwise
        // the arrow reflects the saved state: an expanded bean passes false and gets the up icon,
        // while a collapsed one passes true and gets the down icon.
        val loginHistory =
            if (isEditMode || bean.loginMethodList.isNullOrEmpty()) bean.loginHistory
            else buildLoginHistoryText(
                loginDescView.context,
                bean.loginHistory,
                !bean.isShowLoginMethodList
            )
        loginDescView.text = loginHistory
        // The tap toggles only under the same conditions that added the arrow, so a plain caption
        // does nothing when clicked.
        loginDescView.setOnClickListener {
            if (!isEditMode && !bean.loginMethodList.isNullOrEmpty()) {
                toggleLoginMethods(bean)
            }
        }
        // Recycled holders are rebound, so visibility comes from the bean's flag, which
        // toggleLoginMethods keeps current. Edit mode always collapses the list.
        recyclerView.visibility = if (!isEditMode && bean.isShowLoginMethodList) {
            View.VISIBLE
        } else {
            View.GONE
        }
        shadowView.visibility = recyclerView.visibility
        recyclerView.adapter = LoginMethodAdapter(bean.loginMethodList)

        val laLayoutParams = nickNameView.layoutParams as ConstraintLayout.LayoutParams
        // The signed-in account shows its real nickname and sharp avatar and is never clearable;
        // its check icon hides in edit mode. Other accounts get a masked nickname and a blurred
        // avatar, and show clear only in edit mode.
        if (MeltaZa.getUid() == bean.uid) {
            currentAccountIcon.visibility = if (isEditMode) View.GONE else View.VISIBLE
            clearView.visibility = View.GONE
            nickNameView.text = bean.screen_name
            AvatarLoader.loadAvatar(
                avatarView,
                bean.avatar
            )
        } else {
            clearView.visibility = if (isEditMode) View.VISIBLE else View.GONE
            currentAccountIcon.visibility = View.GONE
            nickNameView.text = DeviceInfo2.maskString(bean.screen_name)
            AvatarLoader.loadBlurredAvatar(
                avatarView,
                bean.avatar
            )
        }
        // A null caption from buildLoginHistoryText reads back as empty text here. When empty, 0
        // (PARENT_ID) pins the nickname's bottom to the parent so it centres alone. Otherwise -1
        // (UNSET) frees it to sit above the caption.
        if (loginDescView.text.isEmpty()) {
            laLayoutParams.bottomToBottom = 0
            loginDescView.visibility = View.GONE
        } else {
            laLayoutParams.bottomToBottom = -1
            loginDescView.visibility = View.VISIBLE
        }
        // Assigning the params back is what applies the changed constraint.
        nickNameView.layoutParams = laLayoutParams

        if (listener != null) {
            // A content tap reports onHistoryDelete only outside edit mode and only for a
            // non-current account. The clear view, visible only for other accounts in edit mode,
            // reports onHistoryClick.
            contentLayout.setOnClickListener {
                if (!isEditMode && MeltaZa.getUid() != bean.uid) {
                    listener.onHistoryDelete(bean)
                }
            }
            clearView.setOnClickListener { listener.onHistoryClick(bean) }
        }
    }

    fun buildLoginHistoryText(
        context: Context,
        loginHistory: String?,
        isShowLoginMethodList: Boolean
    ): SpannableString? {
        if (loginHistory.isNullOrEmpty()) {
            return null
        }
        // Two spaces are appended and the icon replaces the first. For "Login 2d ago" (length 12)
        // the text has length 14, the icon spans 12..13, and the last space stays as trailing
        // padding.
        val loginHistoryText = SpannableString(loginHistory + "  ")
        val drawable = if (isShowLoginMethodList) {
            ContextCompat.getDrawable(
                context,
                R.drawable.account_sdk_icons_community_text_down
            )
        } else {
            ContextCompat.getDrawable(context, R.drawable.account_sdk_icons_community_text_up)
        } ?: return loginHistoryText
        // Bounds fix the icon at a 10dp square, since the span draws the drawable at its bounds.
        drawable.setBounds(0, 0, DensityUtils.dp2px(10f), DensityUtils.dp2px(10f))
        loginHistoryText.setSpan(
            VerticalImageSpan(drawable, false),
            loginHistory.length,
            loginHistory.length + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return loginHistoryText
    }

    /**
     * 点击登录描述文案，按照登录方式下拉展示，再次点击收起
     */
    fun toggleLoginMethods(bean: MeltaZaUserHistoryBean) {
        // State is read from the list's current visibility, not from the bean. The bean flag is
        // written afterwards so bindData reproduces the same state.
        if (recyclerView.visibility == View.GONE) {
            shadowView.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            loginDescView.text = bean.platform
            // Expanding passes false and gets the up arrow, matching what bindData shows for an
            // expanded bean.
            loginDescView.text = buildLoginHistoryText(loginDescView.context, bean.loginHistory, false)
            bean.isShowLoginMethodList = true
            // Only expanding is reported, to both statistics channels; collapsing reports nothing.
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.FULL_SCREEN,
                "15",
                "2",
                "C15A2L1S5"
            )
            AccountAnalytics.reportFullClick(ScreenName.SWITCH, "drop_down")
        } else {
            shadowView.visibility = View.GONE
            recyclerView.visibility = View.GONE
            loginDescView.text = bean.platform
            loginDescView.text = buildLoginHistoryText(loginDescView.context, bean.loginHistory, true)
            bean.isShowLoginMethodList = false
        }
    }
}
