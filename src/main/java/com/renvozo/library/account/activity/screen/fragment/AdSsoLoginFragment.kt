/*
 * Shows a half-screen ad login page for one of two flows: SSO sign-in when page is 0, or sign-in
 * with the last saved login history for any other page. newInstance stores the page and first-page
 * flag in the arguments, and onViewCreated reads them back. onViewCreated then takes the
 * AdLoginSession from the activity-scoped AdLoginSessionViewModel, styles the buttons and ad image
 * from that session, binds the account row and reports the page view. The login, switch, close and
 * back actions each report analytics for the current page, then log in, route to another ad login
 * screen or finish the activity. adLoginSession must be assigned before ruleViewModel is first
 * read, because the lazy initializer of ruleViewModel reads the session.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvozo.library.account.R
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.base.BaseAccountLoginFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaRecentViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.activity.viewmodel.AdLoginSessionViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountPolicyBean
import com.renvozo.library.account.bean.MeltaZaLoginSsoCheckBean
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.common.enums.SceneType
import account.network.AccountStatistics
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.util.login.MeltaZaLoginSsoUtil
import app.account.ui.AccountUserStore
import app.account.ui.AvatarLoader
import app.account.ui.DeviceInfo2
import app.login.helper.MeltaZaLoginRouter
import app.login.navigation.KeyEventHandler

class AdSsoLoginFragment : BaseAccountLoginFragment<MeltaZaRecentViewModel>(), KeyEventHandler {

    companion object {

        /**
         * The "page" and "first_page" keys written here are the ones onViewCreated reads.
         */
        fun newInstance(page: Int, firstPage: Boolean): AdSsoLoginFragment {
            val fragment = AdSsoLoginFragment()
            val bundle = Bundle()
            bundle.putInt("page", page)
            bundle.putBoolean("first_page", firstPage)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in onViewCreated from the activity-scoped view model, so the host activity and this
     * fragment share the same session; any read before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adLoginSession: AdLoginSession

    /**
     * Stays -1 until onViewCreated reads the arguments. A value of 0 selects the SSO branches
     * everywhere below, and every other value selects the history branches.
     */
    private var page = -1

    /**
     * Built once, on first access, and scoped to this fragment. If the session has a non-empty
     * bottomText, the policy list becomes one bean that uses bottomText as both its first and
     * third values and bottomUrl as its second.
     */
    val ruleViewModel by lazy {
        ViewModelProvider(this).get(MeltaZaRuleViewModel::class.java).apply {
            adLoginSession.let {
                if (!it.bottomText.isNullOrEmpty()) {
                    policyBeans = 
                        listOf(
                            AccountPolicyBean(
                                it.bottomText,
                                it.bottomUrl,
                                it.bottomText
                            )
                        )
                    
                }
            }
        }
    }

    override fun getDefaultLayoutId(): Int {
        return page
    }

    override fun getLoginViewModelClass(): Class<MeltaZaRecentViewModel> {
        return MeltaZaRecentViewModel::class.java
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base call runs for its side effects only; its returned view is dropped and the ad
        // layout is inflated instead.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.account_sdk_ad_sso_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adImage = view.findViewById<ImageView>(R.id.ad_image)
        val btnClose = view.findViewById<ImageView>(R.id.btn_close)
        val btnLogin = view.findViewById<TextView>(R.id.btn_login)
        val btnSwitch = view.findViewById<TextView>(R.id.btn_switch)

        // Registered before the page check, so the branch reads page at click time; closeFragment
        // finishes first and the half-click report follows.
        btnClose.setOnClickListener {
            closeFragment()
            if (page == 0) {
                AccountAnalytics.reportHalfClick(ScreenName.SSO, "close", ruleViewModel.isAgreed())
            } else {
                AccountAnalytics.reportHalfClick(ScreenName.HISTORY, "close", ruleViewModel.isAgreed())
            }
        }

        val arguments = arguments

        // Bundle.getInt returns 0 when the key is absent, so -1 results only when there are no
        // arguments at all, which finishes the activity.
        page = arguments?.getInt("page") ?: -1
        if (page == -1) {
            finishActivity()
            return
        }

        // Throws NullPointerException when the activity-scoped view model holds no session.
        adLoginSession =
            ViewModelProvider(requireActivity()).get(AdLoginSessionViewModel::class.java)
                .session!!

        loginViewModel.sceneType = SceneType.AD_HALF_SCREEN
        // Scene index 0 pairs with the SSO screen name and 1 with the history screen name; this is
        // also the first access that creates ruleViewModel.
        if (page == 0) {
            ruleViewModel.updateScene(SceneType.AD_HALF_SCREEN, 0)
            loginViewModel.applyScreenName(ScreenName.SSO)
        } else {
            ruleViewModel.updateScene(SceneType.AD_HALF_SCREEN, 1)
            loginViewModel.applyScreenName(ScreenName.HISTORY)
        }
        // AdImageTarget resizes the view to the bitmap's proportions, and a failed load finishes
        // the activity.
        Glide.with(this)
            .asBitmap()
            .load(adLoginSession.adUrl)
            .into(AdImageTarget(adImage, this))
        // A non-zero height is applied as the login button's text colour and a non-zero width as
        // the switch button's; 0 leaves the layout colours in place.
        if (adLoginSession.height != 0) {
            btnLogin.setTextColor(adLoginSession.height)
        }
        if (adLoginSession.width != 0) {
            btnSwitch.setTextColor(adLoginSession.width)
        }
        if (adLoginSession.title.isNotEmpty()) {
            btnLogin.text = adLoginSession.title
        }
        // A null drawable keeps the background defined in the layout.
        val drawable = adLoginSession.createBackgroundDrawable()
        if (drawable != null) {
            btnLogin.background = drawable
        }

        if (adLoginSession.closeIcon.isNotEmpty()) {
            Glide.with(this).load(adLoginSession.closeIcon).into(btnClose)
        }

        // Binding can finish the activity when no account is found, but the view report after it
        // still runs.
        if (page == 0) {
            bindSsoView(view)
            AccountAccessPage(SceneType.AD_HALF_SCREEN, ScreenName.SSO).apply {
                agreed = ruleViewModel.isAgreed()
                // Arguments are non-null here because the -1 check returned otherwise, so a
                // missing key yields false rather than null.
                firstPage = arguments?.getBoolean("first_page")
            }.run {
                AccountAnalytics.reportAccountView(this)
            }
        } else {
            bindHistoryView(view)

            AccountAccessPage(SceneType.AD_HALF_SCREEN, ScreenName.HISTORY).apply {
                agreed = ruleViewModel.isAgreed()
                firstPage = arguments?.getBoolean("first_page")
            }.run {
                AccountAnalytics.reportAccountView(this)
            }
        }
        // The SSO bean is looked up again at click time rather than reused from binding. On the
        // history path, a missing history does nothing beyond the two reports.
        btnLogin.setOnClickListener {
            if (page == 0) {
                val sso = MeltaZaLoginSsoUtil.currentBean
                if (sso == null) {
                    finishActivity()
                    return@setOnClickListener
                }
                AccountAnalytics.reportHalfClick(
                    ScreenName.SSO,
                    "login",
                    ruleViewModel.isAgreed(),
                    loginAppName = sso.app_name
                )
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.AD_HALF_SCREEN,
                    "5",
                    "2",
                    "C5A2L1S1"
                )
                startSsoLogin(sso)
            } else {
                AccountAnalytics.reportHalfClick(ScreenName.HISTORY, "login", ruleViewModel.isAgreed())
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.AD_HALF_SCREEN,
                    "6",
                    "2",
                    "C6A2L1S1"
                )
                val history = AccountUserStore.getLastLoginHistory()
                if (history != null) {
                    startHistoryLogin(history)
                }
            }
        }

        btnSwitch.setOnClickListener {
            onOtherLoginClick()
        }

        // Replaces the agreement fragment each time the view is created; commitAllowingStateLoss
        // does not throw after state is saved, but the transaction can then be lost.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commitAllowingStateLoss()
    }

    /**
     * Uses the same picture and name views as bindSsoView, so only one of the two fills the row.
     * The name is passed through DeviceInfo2.maskString before display.
     */
    fun bindHistoryView(view: View) {
        val picView = view.findViewById<ImageView>(R.id.iv_login_history_pic)
        val nameView = view.findViewById<TextView>(R.id.tv_login_history_name)

        val history = AccountUserStore.getLastLoginHistory()
        if (history == null) {
            finishActivity()
            return
        }
        AvatarLoader.loadBlurredAvatar(picView, history.avatar)
        nameView.text = DeviceInfo2.maskString(history.screen_name)
        AccountStatistics.reportEventBasic(
            activity,
            SceneType.AD_HALF_SCREEN,
            "6",
            "1",
            "C6A1L1"
        )
    }

    /**
     * Fills the shared row from the current SSO bean's icon and screen name, and finishes the
     * activity when there is no bean.
     */
    fun bindSsoView(view: View) {
        val picView = view.findViewById<ImageView>(R.id.iv_login_history_pic)
        val nameView = view.findViewById<TextView>(R.id.tv_login_history_name)

        val history = MeltaZaLoginSsoUtil.currentBean
        if (history == null) {
            finishActivity()
            return
        }
        AvatarLoader.loadBlurredAvatar(picView, history.icon)
        nameView.text = DeviceInfo2.maskString(history.screen_name)
        AccountStatistics.reportEventBasic(
            activity,
            SceneType.AD_HALF_SCREEN,
            "5",
            "1",
            "C5A1L1"
        )
    }

    /**
     * Reports for the current page, then routes to another ad login screen with the same session
     * and page; activity!! throws if the fragment is detached.
     */
    fun onOtherLoginClick() {
        if (page == 0) {
            AccountAnalytics.reportHalfClick(ScreenName.SSO, "login_other", ruleViewModel.isAgreed())
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.AD_HALF_SCREEN,
                "5",
                "2",
                "C5A2L1S2"
            )
        } else {
            AccountAnalytics.reportHalfClick(ScreenName.HISTORY, "login_other", ruleViewModel.isAgreed())
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.AD_HALF_SCREEN,
                "6",
                "2",
                "C6A2L1S2"
            )
        }
        MeltaZaLoginRouter.showAdLoginScreen(activity!!, adLoginSession, page)
    }

    /**
     * The SSO branch reports code S3 and the history branch reports S6 before both finish the
     * activity.
     */
    fun closeFragment() {
        if (page == 0) {
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.AD_HALF_SCREEN,
                "5",
                "2",
                "C5A2L1S3"
            )
        } else {
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.AD_HALF_SCREEN,
                "6",
                "2",
                "C6A2L1S6"
            )
        }
        finishActivity()
    }

    fun startHistoryLogin(history: MeltaZaUserHistoryBean) {
        // Returns when the fragment is detached. A non-null host that is not a
        // BaseMeltaZaActivity throws ClassCastException instead.
        val activity = activity as BaseMeltaZaActivity? ?: return
        // The device-password login runs only inside the block passed to requireLogin; its
        // trailing lambda routes to another ad login screen for the same session and page.
        ruleViewModel.requireLogin(activity) {
            loginViewModel.loginByDevicePassword(activity, history, null) {
                MeltaZaLoginRouter.showAdLoginScreen(activity, adLoginSession, page)
            }
        }
    }

    fun startSsoLogin(sso: MeltaZaLoginSsoCheckBean.DataBean) {
        // Same cast rule as startHistoryLogin: a detached fragment returns, and a host of another
        // type throws.
        val activity = activity as BaseMeltaZaActivity? ?: return
        ruleViewModel.requireLogin(activity) {
            loginViewModel.loginBySso(activity, sso, null, false)
        }
    }

    /**
     * Back is consumed by returning true after the report and close, while every other key returns
     * false so the caller can handle it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (page == 0) {
                AccountAnalytics.reportHalfClick(ScreenName.SSO, "key_back", ruleViewModel.isAgreed())
            } else {
                AccountAnalytics.reportHalfClick(ScreenName.HISTORY, "key_back", ruleViewModel.isAgreed())
            }
            closeFragment()
            return true
        }
        return false
    }

    /**
     * Keeps a reference to the fragment so that a failed ad load can finish the activity.
     */
    class AdImageTarget(
        private val imageView: ImageView,
        private val fragment: AdSsoLoginFragment
    ) : CustomTarget<Bitmap>() {

        override fun onResourceReady(
            adBitmap: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            // Keep the ad's aspect ratio when the view has a fixed width.
            val layoutParams = imageView.layoutParams
            // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed width is resized. For
            // example, a width of 600 with a 1080×540 bitmap gives 600*540/1080f = 300; the
            // product is computed in Int before the float division.
            if (layoutParams.width > 0) {
                layoutParams.height =
                    (layoutParams.width * adBitmap.height / (adBitmap.width + 0f)).toInt()
                imageView.layoutParams = layoutParams
            }
            imageView.setImageBitmap(adBitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            fragment.finishActivity()
        }

        /**
         * Nothing is done on clear, so the last bitmap stays set on the view.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }

}
