/*
 * Shows a row that expands into the third-party login platform buttons, or opens a phone or SMS
 * login instead, depending on the page number, the scene type and the AccountConfig plan flags.
 * Arguments written by create are read back in onViewCreated. onViewCreated also takes the
 * LoginSession from the activity-scoped LoginSessionViewModel and decides whether to hide the
 * view, show the list at once, or wait for a click on the expand row. onClick reports analytics
 * and then calls either startLogin or showOtherPlatforms. The rule view model is resolved lazily
 * and should not be touched before onViewCreated has set sceneType.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.login.MeltaZaLoginPhoneActivity
import com.renvozo.library.account.activity.screen.MeltaZaLoginScreenSmsActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.activity.viewmodel.LoginSessionViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.fragment.MeltaZaBaseFragment
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.util.login.LoginSession
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import account.api.MeltaZa
import account.network.AccountStatistics
import app.account.config.AccountConfig
import app.account.ui.KeyboardUtils
import app.login.platform.PlatformListView

/**
 * 第三方平台扩展控件
 */
class PlatformExpandableFragment : MeltaZaBaseFragment(), View.OnClickListener {

    /**
     * Parent of the platform buttons that PlatformListView fills in.
     */
    private lateinit var otherPlatformsGroup: LinearLayout
    /**
     * Taken from LoginSessionViewModel in onViewCreated; reading it before then throws because it
     * is lateinit.
     */
    private lateinit var loginSession: LoginSession
    private var sceneType: SceneType = SceneType.HALF_SCREEN
    private var mobileOperator: MobileOperator? = null
    /**
     * Page number passed through arguments; it picks the button text, the extra platforms, the
     * screen name, the login target and the statistics event.
     */
    private var page: Int = 3

    /**
     * Resolved on first access with whatever sceneType holds at that moment. A getRuleViewModel
     * call before onViewCreated therefore binds to the half-screen scope even when the arguments
     * say full screen. Scenes other than half screen share one instance across the activity.
     */
    private val mRuleViewModel: MeltaZaRuleViewModel by lazy {
        when (sceneType) {
            SceneType.HALF_SCREEN -> {
                // Half screen scopes the model to the parent fragment so sibling fragments share
                // it; without an MeltaZaBaseFragment parent it falls back to this fragment.
                val parentFragment = parentFragment as? MeltaZaBaseFragment ?: this
                ViewModelProvider(parentFragment).get(MeltaZaRuleViewModel::class.java)
            }
            else -> {
                ViewModelProvider(requireActivity()).get(MeltaZaRuleViewModel::class.java)
            }
        }
    }

    private lateinit var llyExpand: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.meltaza_platform_expandable_fullscreen_fragment, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(requireActivity())
            .get(LoginSessionViewModel::class.java)
        // A missing or null scene falls back to half screen.
        sceneType = arguments?.getSerializable("scene_type") as SceneType?
            ?: SceneType.HALF_SCREEN
        loginSession = viewModel.loginSession
        mobileOperator = arguments?.getSerializable("operatorName") as MobileOperator?

        page = arguments?.getInt("page") ?: 3

        otherPlatformsGroup = view.findViewById(R.id.other_platforms)
        val btnExpand = view.findViewById<TextView>(R.id.btn_expand)
        llyExpand = view.findViewById(R.id.lly_expand)
        llyExpand.setOnClickListener(this)
        if (page == 3) {
            btnExpand.text = getString(R.string.meltaza_other_login_way_zh)
        }

        // Under plan one, half screen hides this whole view. Plan three, or plan one outside half
        // screen, shows the platform list at once. In every other case the expand row waits for
        // onClick.
        val oneKeyLoginEnable = AccountConfig.isMainlandPlanOne()
        if (sceneType == SceneType.HALF_SCREEN && oneKeyLoginEnable) {
            view.visibility = View.GONE
        } else if (AccountConfig.isMainlandPlanThree() || oneKeyLoginEnable) {
            showOtherPlatforms()
        }
    }

    private fun showOtherPlatforms() {
        // Hiding the expand row keeps a second click from building the list again.
        llyExpand.visibility = View.GONE
        val parentFragment = parentFragment as? MeltaZaBaseFragment ?: this
        // The list reads the scene, screen and operator from the shared rule view model.
        val helper = PlatformListView(
            requireActivity(), parentFragment, otherPlatformsGroup, mRuleViewModel, loginSession
        )
        helper.populatePlatforms(0, getAvailablePlatforms())
    }

    /**
     * Starts from the list that MeltaZa.getDisabledPlatforms returns for the client configs and
     * appends entries by page: page 3 adds SMS, page 4 adds SMS and PHONE_PASSWORD, and other
     * pages add nothing. Example: page 4 with an empty base list yields [SMS, PHONE_PASSWORD].
     */
    private fun getAvailablePlatforms(): MutableList<MeltaZaPlatform> =
        MeltaZa.getDisabledPlatforms(MeltaZa.getClientConfigs()).also {
            when (page) {
                3 -> {
                    it.add(MeltaZaPlatform.SMS)
                }
                4 -> {
                    it.add(MeltaZaPlatform.SMS)
                    it.add(MeltaZaPlatform.PHONE_PASSWORD)
                }
            }
        }

    /**
     * Unknown pages, such as 0 from a missing argument, report as ScreenName.SMS.
     */
    private fun getScreenName(): ScreenName {
        return when (page) {
            3 -> ScreenName.QUICK
            4 -> ScreenName.SMS
            5 -> ScreenName.PASSWORD
            6 -> ScreenName.PHONE_REGISTER
            7 -> ScreenName.EMAIL
            8 -> ScreenName.EMAIL_REGISTER
            else -> ScreenName.SMS
        }
    }

    fun getRuleViewModel(): MeltaZaRuleViewModel {
        return mRuleViewModel
    }


    /**
     * Page 3 opens SMS login; other pages open the phone login activity
     * directly.
     */
    private fun startLogin() {
        // Page 3 stops early when the activity is gone or finishing. With an sdkHost and a parent
        // fragment it swaps the parent for SmsLoginFragment in place; otherwise it starts the SMS
        // login activity.
        if (page == 3) {
            val activity = activity ?: return
            if (activity.isFinishing) return
            sdkHost?.let {
                if (parentFragment != null) {
                    it.replaceFragment(
                        parentFragment!!,
                        SmsLoginFragment.newInstance(loginSession)
                    )
                    return
                }
            }
            MeltaZaLoginScreenSmsActivity.startSmsLogin(activity, loginSession)
        } else {
            MeltaZaLoginPhoneActivity.start(requireActivity(), loginSession)
        }
    }

    /**
     * Only pages 3 and 4 send a basic statistics event, and both are tagged as half screen
     * whatever sceneType holds.
     */
    private fun reportExpandClick() {
        when (page) {
            3 -> AccountStatistics.reportEventBasic(activity, SceneType.HALF_SCREEN, "10", "2", "C10A2L1S2")
            4 -> AccountStatistics.reportEventBasic(activity, SceneType.HALF_SCREEN, "4", "2", "C4A2L1S2")
            else -> Unit
        }
    }

    override fun onClick(v: View) {
        reportExpandClick()

        // Null when no operator was passed, so carrierName is then reported as null.
        val operator = mobileOperator?.let { MobileOperator.getStaticsOperatorName(it) }
        AccountAnalytics.reportAccountClick(AccountAccessPage(sceneType, getScreenName()).apply {
            elementName = "more"
            agreed = mRuleViewModel.isAgreed()
            carrierName = operator
        })
        // Plan one leaves this screen for a login flow. Other plans expand in place, and in full
        // screen the keyboard is hidden first.
        if (AccountConfig.isMainlandPlanOne()) {
            startLogin()
        } else {
            if (sceneType == SceneType.FULL_SCREEN) {
                KeyboardUtils.hideKeyboard(activity)
            }
            showOtherPlatforms()
        }
    }

    companion object {
        /**
         * Packs the inputs into arguments so they survive fragment re-creation; onViewCreated
         * reads page, scene_type and operatorName back under the same keys.
         */
        fun create(
            page: Int,
            sceneType: SceneType,
            margin: Int,
            mobileOperator: MobileOperator? = null
        ): PlatformExpandableFragment {
            val fragment = PlatformExpandableFragment()
            fragment.arguments = Bundle().apply {
                putInt("page", page)
                putInt("margin", margin)
                putSerializable("scene_type", sceneType)
                putSerializable("operatorName", mobileOperator)
            }

            return fragment
        }

        @JvmStatic
        fun newInstance(page: Int, sceneType: SceneType, margin: Int): PlatformExpandableFragment {
            return create(page, sceneType, margin)
        }

        /**
         * Same as newInstance, but also passes the operator used for the carrier field in click
         * analytics.
         */
        @JvmStatic
        fun newInstanceWithOperator(
            page: Int, sceneType: SceneType, margin: Int,
            mobileOperator: MobileOperator? = null
        ): PlatformExpandableFragment {
            return create(page, sceneType, margin, mobileOperator)
        }
    }
}
