/*
 * Shows a half-screen single sign-on prompt for the account in MeltaZaLoginSsoUtil.currentBean,
 * with a blurred avatar, a masked screen name and a title naming the source app in a highlight
 * color. If there is no current bean when the view is created, the activity is finished and
 * nothing is set up. The switch and login buttons send their clicks to onClick, which picks a
 * branch by view id. Each branch reports analytics before it acts. Login runs only after
 * ruleViewModel.requireLogin.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaRecentViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginScreenSsoFragmentBinding
import com.renvozo.library.account.fragment.BaseBindingAccountLoginFragment
import com.renvozo.library.account.util.login.MeltaZaLoginSsoUtil
import com.renvozo.library.account.util.login.LoginSession
import account.access.AccountAnalytics
import account.api.MeltaZa
import app.account.ui.AccountUiConfig
import app.account.ui.AvatarLoader
import app.account.ui.DeviceInfo2
import app.login.helper.MeltaZaLoginRouter
import app.login.navigation.KeyEventHandler
import account.network.AccountStatistics

class ScreenSsoFragment : BaseBindingAccountLoginFragment<MeltazaLoginScreenSsoFragmentBinding, MeltaZaRecentViewModel>(),
    View.OnClickListener,
    KeyEventHandler {

    override fun getLoginViewModelClass(): Class<MeltaZaRecentViewModel> = MeltaZaRecentViewModel::class.java

    companion object {
        /**
         * Stores the session in the arguments bundle under the "login_session" key, so it stays
         * with the fragment when Android recreates it.
         */
        fun newInstance(session: LoginSession): ScreenSsoFragment {
            val fragment = ScreenSsoFragment()
            val bundle = Bundle()
            bundle.putParcelable("login_session", session)
            fragment.arguments = bundle
            return fragment
        }
    }

    override val layoutId: Int
        get() = R.layout.meltaza_login_screen_sso_fragment

    override val defaultLayoutId: Int
        get() = 0

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_login_close -> {
                AccountAnalytics.reportHalfClick(
                    ScreenName.SSO,
                    "back",
                    ruleViewModel.isAgreed()
                )
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.HALF_SCREEN,
                    "5",
                    "2",
                    "C5A2L1S3"
                )
                finishActivity()
            }
            // Reports before the activity check; when detached, the switch and its second report
            // are both skipped. Otherwise the regular login flow resumes with the same session.
            R.id.tv_login_switch -> {
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.HALF_SCREEN,
                    "5",
                    "2",
                    "C5A2L1S2"
                )
                val activity = activity ?: return
                MeltaZaLoginRouter.resumeLogin(activity, this, loginSession)
                AccountAnalytics.reportHalfClick(
                    ScreenName.SSO,
                    "login_other",
                    ruleViewModel.isAgreed()
                )
            }
            // Reads the bean at click time; both reports run even when it is null, with a null app
            // name, but login needs both a bean and a BaseMeltaZaActivity.
            R.id.btn_login_sso -> {
                val bean = MeltaZaLoginSsoUtil.currentBean
                AccountAnalytics.reportHalfClick(
                    ScreenName.SSO,
                    "login",
                    ruleViewModel.isAgreed(),
                    null,
                    null,
                    bean?.app_name
                )
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.HALF_SCREEN,
                    "5",
                    "2",
                    "C5A2L1S1"
                )
                val activity = activity as BaseMeltaZaActivity? ?: return
                if (bean != null) {
                    ruleViewModel.requireLogin(activity) {
                        loginViewModel.loginBySso(activity, bean, null, false)
                    }
                }
            }
        }
    }

    /**
     * Reports the back press with the same event code as the close branch and returns false, so
     * the event is not marked as handled here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        AccountAnalytics.reportHalfClick(
            ScreenName.SSO,
            "key_back",
            ruleViewModel.isAgreed()
        )
        AccountStatistics.reportEventBasic(
            activity,
            SceneType.HALF_SCREEN,
            "5",
            "2",
            "C5A2L1S3"
        )
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a current SSO bean there is nothing to show, so the activity closes and no
        // listeners or reports are set up.
        val loginSsoBean = MeltaZaLoginSsoUtil.currentBean
        if (loginSsoBean == null) {
            finishActivity()
            return
        }

        if (accessPage.isFirstPage()) {
            val dataBind = dataBinding
            dataBind.titleView.setBackImageResource(AccountUiConfig.getCloseIconRes())
        }
        loginViewModel.applyScreenName(ScreenName.SSO)
        dataBinding.switchLoginView.setOnClickListener(this)
        dataBinding.ssoLoginButton.setOnClickListener(this)
        AvatarLoader.loadBlurredAvatar(dataBinding.loginPic, loginSsoBean.icon)
        // Shows the screen name through DeviceInfo2.maskString rather than in full.
        dataBinding.agreeRuleContent.text = DeviceInfo2.maskString(loginSsoBean.screen_name)
        val appName = loginSsoBean.app_name
        // With an empty app name, ssoTitle keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(appName)) {
            val config = MeltaZa.getNetworkConfig()
            var colorAppName = "<font color=\"" + "#4085FA" + "\">" + appName + "</font>"
            // A hintColor of 0 means unset and keeps the fixed default; any other value is
            // resolved as a color resource through ContextCompat.
            if (config != null && config.hintColor != 0) {
                val color = ContextCompat.getColor(
                    view.context,
                    config.hintColor
                )
                // Drops the alpha byte and prints the RGB value as six hex digits, for example
                // 0x80FF0000 becomes "#FF0000", as the font tag needs.
                val colorString = String.format(
                    "#%06X",
                    0xFFFFFF and color
                )
                colorAppName = "<font color=\"" + colorString + "\">" + appName + "</font>"
            }
            // Html.fromHtml turns the font tag built into the formatted string resource into
            // colored text.
            dataBinding.ssoTitle.text = Html.fromHtml(
                resources.getString(
                    R.string.meltaza_login_sso_msg_tip,
                    colorAppName
                )
            )
        }
        // Copies the current agreement state into accessPage before the page view is reported.
        val accessPage = accessPage.apply {
            this.agreed = ruleViewModel.isAgreed()
        }
        AccountAnalytics.reportAccountView(accessPage)

        AccountStatistics.reportEventBasic(
            activity,
            SceneType.HALF_SCREEN,
            "5",
            "1",
            "C5A1L1"
        )

        // This close path only finishes the activity and sends no analytics, unlike the close
        // branch in onClick.
        dataBinding.titleView.setOnCloseListener {
            finishActivity()
        }
        // Puts the agreement fragment into its container, committing even if state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commitAllowingStateLoss()
    }

}
