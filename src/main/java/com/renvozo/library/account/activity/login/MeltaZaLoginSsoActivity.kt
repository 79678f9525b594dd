/*
 * Shows a single-sign-on login screen for the account held in MeltaZaLoginSsoUtil.currentBean: its
 * avatar, its name with an optional VIP icon, and a subtitle naming the source app. start packs
 * the LoginSession into the launch intent, and setup happens in onLoginSessionReady. That method
 * closes the screen when there is no bean, picks a layout by screen height, fills the views, sets
 * the listeners, reports the page view and attaches the agreement fragment. The top-bar back, the
 * system back, the SSO button and the switch button each report to both AccountAnalytics and
 * AccountStatistics before acting.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaRecentViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginSsoActivityBinding
import com.renvozo.library.account.util.login.MeltaZaLoginSsoUtil
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import account.access.AccountAnalytics
import account.api.MeltaZa
import account.network.AccountStatistics
import app.account.ui.AvatarLoader
import app.account.ui.ImageSpanHelper
import app.account.ui.alignTopToBottomOf
import app.login.helper.MeltaZaLoginRouter
import app.account.ui.setTopMargin
import app.account.ui.setTopToBottomOf
import app.base.util.view.display.DensityUtils

private typealias Binding = MeltazaLoginSsoActivityBinding
private typealias Model = MeltaZaRecentViewModel

class MeltaZaLoginSsoActivity : BaseAccountLoginActivity<Binding, Model>(), View.OnClickListener {

    companion object {

        fun start(context: Context, loginSession: LoginSession?) {
            val starter = Intent(context, MeltaZaLoginSsoActivity::class.java)
            // Android requires a new task when an activity is started from a non-Activity context
            // such as an application context.
            if (context !is Activity) {
                starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            starter.putExtra("login_session", loginSession)
            context.startActivity(starter)
        }
    }

    private fun onBackClicked(view: View) {
        AccountAnalytics.reportFullClick(ScreenName.SSO, "back", ruleViewModel.isAgreed())
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "5", "2", "C5A2L1S3")
        finish()
    }

    override fun getTopBar(): MeltaZaNewTopBar = dataBinding.topBar
    override fun getBackgroundView(): ImageView = dataBinding.sloganBgView
    override fun getBindType(): Int = 0
    override fun getEventId(): Int = 0
    override fun getLoginViewModelClass(): Class<Model> = Model::class.java
    override fun getLayoutId2(): Int = R.layout.meltaza_login_sso_activity

    override fun onLoginSessionReady(loginSession: LoginSession) {
        loginViewModel.applyScreenName(ScreenName.SSO)
        val bean = MeltaZaLoginSsoUtil.currentBean
        // Without a current SSO bean there is no account to show, so the screen closes before any
        // view is touched.
        if (null == bean) {
            finish()
            return
        }

        // Short screens stack the content below the agreement area instead of using fixed margins
        if (resources.displayMetrics.heightPixels / resources.displayMetrics.density < 700) {
            // For example, a screen 1920 px tall at density 3.0 is 640 dp, which is below 700, so
            // it takes this stacked branch. A screen of 2400 px at 2.75 is about 873 dp and gets
            // the fixed margins instead.
            dataBinding.contentLayout.setTopToBottomOf(dataBinding.agreeRuleContent.id)
            dataBinding.subTitleView.setTopToBottomOf(dataBinding.contentLayout.id)
        } else {
            dataBinding.subTitleView.setTopMargin(DensityUtils.dpToPx(64f))
            dataBinding.contentLayout.setTopMargin(DensityUtils.dpToPx(51f))
            dataBinding.contentLayout.alignTopToBottomOf(dataBinding.subTitleView.id)
        }

        AvatarLoader.loadAvatar(dataBinding.loginPicView, bean.icon)
        dataBinding.loginNameView.text = bean.screen_name
        // The plain name is shown first. If the VIP icon URL is non-empty, the text is replaced
        // with name plus icon once the bitmap arrives. A null vip, a null icon or an empty icon
        // leaves the plain name.
        bean.vip?.vipIcon?.takeIf {
            it.isNotEmpty()
        }?.let {
            val size = resources.getDimensionPixelOffset(R.dimen.account_sdk_16_dp)
            // The icon is requested with its height limited to the 16dp dimension and its width
            // left at its original size.
            AvatarLoader.loadBitmap(this, it, object : CustomTarget<Bitmap>(Target.SIZE_ORIGINAL, size) {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    dataBinding.loginNameView.text = ImageSpanHelper.buildTextWithIcon(
                        bean.screen_name, BitmapDrawable(resources, bitmap)
                    )
                }

                override fun onLoadCleared(drawable: Drawable?) {}
            })
        }

        // The subtitle is only set when the app name is non-empty. Otherwise it keeps whatever the
        // layout gives it.
        val appName = bean.app_name
        if (!TextUtils.isEmpty(appName)) {
            var app = "<font color=\"#4085FA\">$appName</font>"
            // hintColor is used as a color resource id, and 0 counts as unset. When it is set, it
            // overrides the default link color.
            MeltaZa.getNetworkConfig()?.takeIf {
                it.hintColor != 0
            }?.let {
                val color = ContextCompat.getColor(this, it.hintColor)
                // The alpha byte is masked off because the HTML font tag takes six hex digits. For
                // example, 0xFF112233 becomes 0x112233 and is formatted as "112233".
                app = "<font color=\"#${String.format("%06X", (0xFFFFFF and color))}\">$appName</font>"
            }
            dataBinding.subTitleView.text = Html.fromHtml(resources.getString(R.string.meltaza_login_sso_msg_tip, app))
        }

        dataBinding.topBar.setOnBackClickListener(::onBackClicked)
        // Both buttons share this activity's onClick, which dispatches on the view id.
        dataBinding.loginSsoButton.setOnClickListener(this)
        dataBinding.loginSwitchButton.setOnClickListener(this)

        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "5", "1", "C5A1L1")

        // The agreed flag is read here, before the agreement fragment is attached below.
        accessPage.run {
            agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountView(this)
        }

        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the transaction can then be lost.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment()).commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // The back is handled by super first, then both analytics events are sent. These are the
        // same statistics codes as the top-bar back.
        super.onBackPressed()
        AccountAnalytics.reportFullClick(ScreenName.SSO, "key_back", ruleViewModel.isAgreed())
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "5", "2", "C5A2L1S3")
    }

    override fun onClick(view: View) {
        // The ids checked are btn_login_sso and tv_login_switch. A click on any other view does
        // nothing.
        if (R.id.btn_login_sso == view.id) {
            val bean = MeltaZaLoginSsoUtil.currentBean
            AccountAnalytics.reportFullClick(ScreenName.SSO, "login", ruleViewModel.isAgreed(), null, null, bean?.app_name)
            AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "5", "2", "C5A2L1S1")
            // The SSO login is passed as a block to ruleViewModel.requireLogin, so whether and
            // when it runs is decided by that call. The bean is read again at click time rather
            // than taken from setup.
            ruleViewModel.requireLogin(this) { loginViewModel.loginBySso(this, bean!!, null, false) }
        } else if (R.id.tv_login_switch == view.id) {
            AccountAnalytics.reportFullClick(
                ScreenName.SSO,
                "login_other",
                ruleViewModel.isAgreed()
            )

            AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "5", "2", "C5A2L1S2")
            // Hands the current session to the router so the user can continue with another login
            // method.
            MeltaZaLoginRouter.resumeLogin(this, null, loginSession)
        }
    }
}
