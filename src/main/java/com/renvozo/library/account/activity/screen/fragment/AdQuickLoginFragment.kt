/*
 * Shows a half-screen ad login page built around the carrier's one-tap login. The ad image, button
 * text, colour, background and close icon come from an AdLoginSession held in the activity-scoped
 * AdLoginSessionViewModel. onViewCreated reads that session and resolves the mobile operator,
 * finishing the activity if there is none. It then wires the close, login and switch buttons,
 * reports page views, and mounts the agreement fragment and an SMS/password platform row. Login
 * waits on the rule view model, then fetches a base token and runs quick login, or falls back to
 * phone login. The lazy ruleViewModel reads adLoginSession, so it must not be touched before
 * onViewCreated assigns the session.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.base.BaseAccountLoginFragment
import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.activity.viewmodel.AdLoginSessionViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountPolicyBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import account.network.AccountStatistics
import account.prefetch.OperatorManager
import app.account.ui.OperatorHelper
import app.login.helper.MeltaZaLoginRouter
import app.login.navigation.KeyEventHandler
import app.login.platform.PlatformListView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class AdQuickLoginFragment : BaseAccountLoginFragment<AccountQuickLoginViewModel>(), KeyEventHandler {
    /**
     * Assigned in onViewCreated; any read before that throws UninitializedPropertyAccessException,
     * including the first access of ruleViewModel.
     */
    private lateinit var adLoginSession: AdLoginSession
    /**
     * Stays null until onViewCreated resolves an operator, so click analytics can pass null to
     * getStaticsOperatorName.
     */
    private var operator: MobileOperator? = null
    /**
     * Built on first access and scoped to this fragment. It sets the AD_HALF_SCREEN scene with 3.
     * When bottomText is non-empty, it replaces the policy list with one entry built from
     * bottomText, bottomUrl and bottomText again.
     */
    private val ruleViewModel: MeltaZaRuleViewModel by lazy {
        ViewModelProvider(this).get(MeltaZaRuleViewModel::class.java).apply {
            updateScene(SceneType.AD_HALF_SCREEN, 3)
            if (adLoginSession.bottomText.isNullOrEmpty().not()) {
                policyBeans = 
                    listOf(
                        AccountPolicyBean(
                            adLoginSession.bottomText,
                            adLoginSession.bottomUrl,
                            adLoginSession.bottomText
                        )
                    )
                
            }
        }
    }

    override fun getLoginViewModelClass(): Class<AccountQuickLoginViewModel> {
        return AccountQuickLoginViewModel::class.java
    }

    override fun getDefaultLayoutId(): Int {
        return 10
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class's view is discarded; only the ad layout inflated below is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        // Paired with the reset in onDestroyView, so the flag stays set exactly while this
        // fragment has a view.
        QuickLoginNetworkMonitor.setLoginInProgress(true)
        return inflater.inflate(R.layout.account_sdk_ad_quick_login, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        QuickLoginNetworkMonitor.setLoginInProgress(false)
    }

    /**
     * Back reports the click and closes the activity. It still returns false, so the key is never
     * reported as consumed, and other keys are ignored.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AccountAnalytics.reportHalfClick(ScreenName.QUICK, "key_back", ruleViewModel.isAgreed(),
                MobileOperator.getStaticsOperatorName(operator))
            closeAndFinish()
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imgAd = view.findViewById<ImageView>(R.id.ad_image)
        val imgClose = view.findViewById<ImageView>(R.id.btn_close)
        val btnLogin = view.findViewById<TextView>(R.id.btn_login)

        // Fails with a NullPointerException if the activity's view model holds no session. The ad
        // bitmap goes through AdBitmapTarget, which resizes the image or closes the activity on
        // failure.
        adLoginSession = ViewModelProvider(requireActivity())
            .get(AdLoginSessionViewModel::class.java)
            .session!!
        // 更新广告图片
        Glide.with(this).asBitmap().load(adLoginSession.adUrl).into(
            AdBitmapTarget(
                imgAd,
                this
            )
        )
        // The session's height value is applied as the button text colour; 0 keeps the layout's
        // colour.
        if (adLoginSession.height != 0) {
            btnLogin.setTextColor(adLoginSession.height)
        }

        if (adLoginSession.title.isNotEmpty()) {
            btnLogin.text = adLoginSession.title
        }

        // A null drawable leaves the layout's background in place.
        adLoginSession.createBackgroundDrawable()?.let {
            btnLogin.background = it
        }

        if (adLoginSession.closeIcon.isNotEmpty()) {
            Glide.with(this).load(adLoginSession.closeIcon).into(imgClose)
        }

        val mobileOperator = OperatorHelper.getMobileOperator(activity)
        // Without an operator there is no number or token source, so the activity closes before
        // any listener or report is set up.
        if (mobileOperator == null) {
            finishActivity()
            return
        }
        operator = mobileOperator
        view.findViewById<TextView>(R.id.tv_login_quick_number).text =
            OperatorManager.getOrCreateHandler(mobileOperator).getPhoneNumber()

        // 关闭按钮
        imgClose.setOnClickListener {
            onCloseClicked(it)
        }
        // 一键登录按钮
        btnLogin.setOnClickListener {
            onLoginClicked(it)
        }

        view.findViewById<View>(R.id.btn_switch).setOnClickListener {
            onSwitchClicked(it)
        }

        // When the fragment was built without newInstance, the first_page argument is absent and
        // null is passed.
        AccountAnalytics.reportAccountView(
            AccountAccessPage(SceneType.AD_HALF_SCREEN, ScreenName.QUICK)
                .apply {
                    setCarrierName(MobileOperator.getStaticsOperatorName(mobileOperator))
                    setAgreed(ruleViewModel.isAgreed())
                    setFirstPage(arguments?.getBoolean("first_page"))
                }
        )

        AccountStatistics.reportEventWithPage(
            activity, SceneType.AD_HALF_SCREEN, "10", "1",
            "C10A1L1", MobileOperator.getStaticsOperatorName(mobileOperator)
        )

        // The operator is set on the rule view model before the agreement fragment is attached
        // below.
        ruleViewModel.mobileOperator = mobileOperator

        // commitAllowingStateLoss avoids an exception if state was already saved, at the cost of
        // the transaction possibly not being restored.
        childFragmentManager.beginTransaction().replace(
            R.id.fragment_agree_rule_content,
            AccountAgreeRuleFragment()
        ).commitAllowingStateLoss()

        initOtherPlatforms(view)
    }


    private fun onCloseClicked(view: View) {
        closeAndFinish()

        AccountAnalytics.reportHalfClick(ScreenName.QUICK, "close", ruleViewModel.isAgreed(),
            MobileOperator.getStaticsOperatorName(operator))
    }

    private fun onLoginClicked(view: View) {
        // Returns silently when detached. The `as` cast throws if the host is not a
        // BaseMeltaZaActivity.
        val baseActivity = activity as BaseMeltaZaActivity? ?: return
        // The block runs only when requireLogin invokes it. The click report after this call runs
        // right away either way.
        ruleViewModel.requireLogin(baseActivity) {
            AccountStatistics.reportEventWithPage(
                baseActivity, SceneType.AD_HALF_SCREEN, "10", "2",
                "C10A2L1S1", MobileOperator.getStaticsOperatorName(operator)
            )
            // Observed with viewLifecycleOwner, so results stop arriving once the view is
            // destroyed. A null token goes to the error handler with phoneLoginAction as fallback;
            // a non-null token drives quickLogin.
            loginViewModel.fetchBaseToken(baseActivity, operator!!, "activity_pop_up")
                .observe(viewLifecycleOwner) { baseToken ->
                    if (baseToken == null) {
                        loginViewModel.handleQuickLoginError(
                            baseActivity,
                            phoneLoginAction
                        )
                    } else {
                        this@AdQuickLoginFragment.loginViewModel.quickLogin(
                            baseActivity,
                            operator!!,
                            baseToken,
                            null,
                            false,
                            phoneLoginAction
                        )
                    }
                }
        }

        // This runs even when requireLogin defers or skips the login block.
        AccountAnalytics.reportHalfClick(ScreenName.QUICK, "login", ruleViewModel.isAgreed(),
            MobileOperator.getStaticsOperatorName(operator))
    }

    private fun onSwitchClicked(view: View) {
        jumpToPhoneLogin()
        AccountAnalytics.reportHalfClick(ScreenName.QUICK, "phone", ruleViewModel.isAgreed(),
            MobileOperator.getStaticsOperatorName(operator))
    }

    /**
     * The row always holds exactly SMS and phone-password entries, populated from 0.
     */
    private fun initOtherPlatforms(view: View) {
        val linearLayoutOtherPlatforms = view.findViewById<LinearLayout>(R.id.other_platforms)
        linearLayoutOtherPlatforms.visibility = View.VISIBLE
        val platformListView =
            PlatformListView(requireActivity(), this, linearLayoutOtherPlatforms, ruleViewModel, null)
        val platforms = ArrayList<MeltaZaPlatform>()
        platforms.add(MeltaZaPlatform.SMS)
        platforms.add(MeltaZaPlatform.PHONE_PASSWORD)
        platformListView.populatePlatforms(0, platforms)
    }

    /**
     * Handed to the login view model so error paths can route to phone login.
     */
    private val phoneLoginAction: () -> Unit = {
        jumpToPhoneLogin()
    }

    private fun jumpToPhoneLogin() {
        AccountStatistics.reportEventWithPage(
            activity, SceneType.AD_HALF_SCREEN, "10", "2",
            "C10A2L1S3", MobileOperator.getStaticsOperatorName(operator)
        )
        // activity!! throws if the fragment is detached; the same session is passed on with 3.
        MeltaZaLoginRouter.showAdLoginScreen(activity!!, adLoginSession, 3)
    }

    private fun closeAndFinish() {
        AccountStatistics.reportEventWithPage(
            activity, SceneType.AD_HALF_SCREEN, "10", "2",
            "C10A2L1S4", MobileOperator.getStaticsOperatorName(operator)
        )
        finishActivity()
    }

    /**
     * Holds strong references to the ImageView and the fragment for as long as Glide keeps the
     * target.
     */
    private class AdBitmapTarget(
        private val imageView: ImageView,
        private val fragment: AdQuickLoginFragment
    ) : CustomTarget<Bitmap>() {
        override fun onLoadFailed(errorDrawable: Drawable?) {
            // A failed ad image closes the whole activity rather than showing an empty slot.
            fragment.finishActivity()
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.layoutParams.also {
                // Resizing happens only for a fixed positive width; MATCH_PARENT and WRAP_CONTENT
                // are negative and are skipped.
                if (it.width > 0) {
                    // Keeps the bitmap's aspect ratio. Example: width 1080 and a 750x300 bitmap
                    // give 1080*300/750 = 432 px height.
                    it.height = (it.width * resource.height / (resource.width + 0.0f)).toInt()
                    imageView.layoutParams = it
                }
            }
            imageView.setImageBitmap(resource)
        }

        /**
         * Left empty, so the last bitmap stays on the ImageView after Glide clears the request.
         */
        override fun onLoadCleared(placeholder: Drawable?) {

        }
    }

    companion object {
        /**
         * Stores the first_page flag that onViewCreated reads for the page-view report.
         */
        fun newInstance(isFirstPage: Boolean): AdQuickLoginFragment {
            val fragment = AdQuickLoginFragment()
            val args = Bundle()
            args.putBoolean("first_page", isFirstPage)
            fragment.arguments = args
            return fragment
        }
    }
}
