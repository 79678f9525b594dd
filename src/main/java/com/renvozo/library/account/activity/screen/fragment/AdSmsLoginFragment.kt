/*
 * Runs the SMS login screen for an ad half-screen scene. It reads an AdLoginSession from an
 * activity-scoped view model and loads the ad image and optional close icon with Glide. It then
 * swaps a child fragment in fragment_content between the phone-input step and the code-verify
 * step. An emission on verifyPhoneLiveData moves to the verify step, and an emission on
 * bindFailLiveData moves back to input. Back presses and the close button share one path: the
 * current child may consume the key first, and otherwise the screen either closes or returns from
 * verify to input.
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvozo.library.account.R
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import com.renvozo.library.account.activity.base.BaseAccountLoginFragment
import com.renvozo.library.account.activity.login.fragment.MeltaZaSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.MeltaZaSmsVerifyFragment
import app.login.navigation.KeyEventHandler
import app.login.platform.PlatformListView
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsLoginViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel
import com.renvozo.library.account.activity.viewmodel.AdLoginSessionViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountPolicyBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import account.network.AccountStatistics
import com.renvozo.library.account.open.AdLoginSession
import app.account.ui.KeyboardUtils

class AdSmsLoginFragment : BaseAccountLoginFragment<MeltaZaSmsViewModel>(), KeyEventHandler {
    /**
     * Assigned in onViewCreated from the activity-scoped session view model; because it is
     * lateinit, reading it before then throws.
     */
    private lateinit var adLoginSession: AdLoginSession
    /**
     * Visible on the input step and gone on the verify step; handleBackKey reads this visibility
     * to tell which step is showing.
     */
    private lateinit var platformViewGroup: LinearLayout
    /**
     * Built on first access and scoped to this fragment. The initializer reads adLoginSession, so
     * the first access must come after onViewCreated assigns it, as it does through
     * initPlatformViews.
     */
    private val ruleViewModel: MeltaZaRuleViewModel by lazy {
        val ruleViewModel2 = ViewModelProvider(this).get(
            MeltaZaRuleViewModel::class.java
        ) as MeltaZaRuleViewModel
        ruleViewModel2.updateScene(SceneType.AD_HALF_SCREEN, 4)
        // The ad session may supply its own policy link shown below the login form
        if (!adLoginSession.bottomText.isNullOrEmpty()) {
            // bottomText fills both the first and the third constructor argument, and bottomUrl
            // fills the second.
            ruleViewModel2.policyBeans =
                listOf<AccountPolicyBean>(
                    AccountPolicyBean(
                        adLoginSession.bottomText,
                        adLoginSession.bottomUrl,
                        adLoginSession.bottomText
                    )
                )
        }
        ruleViewModel2
    }

    override fun getDefaultLayoutId(): Int {
        return 9
    }

    /**
     * A request for MeltaZaSmsViewModel gets a MeltaZaSmsLoginViewModel instead. Every other
     * class, including the rule view model made with ViewModelProvider(this), falls through to the
     * AndroidViewModelFactory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return if (modelClass == MeltaZaSmsViewModel::class.java) {
                    MeltaZaSmsLoginViewModel(
                        requireActivity().application
                    ) as T
                } else ViewModelProvider.AndroidViewModelFactory.getInstance(
                    requireActivity().application
                ).create(modelClass)
            }
        }
    }

    override fun getLoginViewModelClass(): Class<MeltaZaSmsViewModel> {
        return MeltaZaSmsViewModel::class.java
    }

    /**
     * Passing a null event makes handleBackKey treat this as a close tap rather than a key press.
     */
    fun onCloseClicked(view: View) {
        handleBackKey(KeyEvent.KEYCODE_BACK, null)
    }

    /**
     * The bean is not read; any emission switches to the verify step.
     */
    fun onPhoneVerified(meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean?) {
        switchContent(true)
    }

    /**
     * Any status, null included, returns to the input step.
     */
    fun onVerifyStatusChanged(status: Int?) {
        switchContent(false)
    }

    /**
     * Fills the other_platforms row with SMS and then phone-password as the login choices.
     */
    fun initPlatformViews(rootView: View) {
        platformViewGroup =
            rootView.findViewById<View>(R.id.other_platforms) as LinearLayout
        platformViewGroup.setVisibility(View.VISIBLE)
        val listView = PlatformListView(
            requireActivity(),
            this,
            platformViewGroup,
            ruleViewModel,
            null
        )
        val platforms = ArrayList<MeltaZaPlatform>()
        platforms.add(MeltaZaPlatform.SMS)
        platforms.add(MeltaZaPlatform.PHONE_PASSWORD)
        listView.populatePlatforms(0, platforms)
    }

    /**
     * Each call replaces the child in fragment_content with a new instance, so a step keeps no
     * state across switches. commitAllowingStateLoss lets the swap run even after the host has
     * saved its state.
     */
    fun switchContent(isVerify: Boolean) {
        if (!isVerify) {
            val fragment: MeltaZaSmsInputFragment = MeltaZaSmsInputFragment.newInstance()
            platformViewGroup.setVisibility(View.VISIBLE)
            childFragmentManager.beginTransaction().replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss()
        } else {
            AccountAnalytics.reportAccountView(
                AccountAccessPage(
                    SceneType.AD_HALF_SCREEN,
                    ScreenName.SMS_VERIFY
                )
            )
            platformViewGroup.setVisibility(View.GONE)
            // Clears tip text left over from the input step before the verify step appears.
            loginViewModel.tipLiveData.setValue("")
            val fragment: MeltaZaSmsVerifyFragment = MeltaZaSmsVerifyFragment.createInstance()
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.AD_HALF_SCREEN,
                "4",
                "1",
                "C4A1L2"
            )
            childFragmentManager.beginTransaction().replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.account_sdk_ad_sms_login, container, false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey(keyCode, event)
        } else false
    }

    fun handleBackKey(keyCode: Int, event: KeyEvent?): Boolean {
        // The visible child gets the first chance at the key; if it returns true, nothing else
        // runs.
        val fragment: Fragment? = childFragmentManager.findFragmentById(R.id.fragment_content)
        if (fragment is KeyEventHandler && (fragment as KeyEventHandler).onKeyDown(
                keyCode,
                event
            )
        ) {
            return true
        }
        // A real key press has a down time; a click on the close button passes no event
        val action = if (event != null && event.getDownTime() != 0L) "key_back" else "close"
        // A visible platform row means the input step, so back reports the dismissal and leaves
        // the screen. Otherwise the verify step is showing, and back returns to input and always
        // consumes the key.
        if (platformViewGroup.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(requireActivity())
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.AD_HALF_SCREEN,
                "4",
                "2",
                "C4A2L1S3"
            )
            AccountAnalytics.reportPopupClick(
                ScreenName.SMS,
                action,
                ruleViewModel.isAgreed()
            )
            // For a real key press this returns false so the host handles back itself; only a
            // close tap reaches finishActivity here.
            if (event != null && event.getDownTime() != 0L) {
                return false
            }
            finishActivity()
        } else {
            AccountAnalytics.reportPopupClick(
                ScreenName.SMS_VERIFY,
                action
            )
            switchContent(false)
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView: ImageView = view.findViewById<View>(R.id.ad_image) as ImageView
        val closeButton: ImageView = view.findViewById<View>(R.id.btn_close) as ImageView
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onCloseClicked(v)
            }
        })
        val activity: FragmentActivity = requireActivity()
        val adLoginSessionViewModel =
            ViewModelProvider(activity).get(AdLoginSessionViewModel::class.java)
        // Throws if the activity's session view model holds no session, so the host must set one
        // before this view is created.
        adLoginSession = adLoginSessionViewModel.session!!
        Glide.with(this).asBitmap().load(adLoginSession.adUrl)
            .into(AdImageTarget(imageView, this))
        // With an empty closeIcon the close button keeps the image from its layout.
        if (adLoginSession.closeIcon.length > 0) {
            Glide.with(this).load(adLoginSession.closeIcon).into(closeButton)
        }
        // Missing arguments or a missing key both give false.
        loginViewModel.sendEnabled = arguments?.getBoolean("show_keyboard", false) ?: false
        loginViewModel.sceneType = SceneType.AD_HALF_SCREEN
        loginViewModel.handleLoginSession(activity, null)
        loginViewModel.adLoginSession = adLoginSession
        initPlatformViews(view)
        AccountStatistics.reportEventBasic(
            this.activity,
            SceneType.AD_HALF_SCREEN,
            "4",
            "1",
            "C4A1L1"
        )
        val accountAccessPage: AccountAccessPage =
            AccountAccessPage(SceneType.AD_HALF_SCREEN, ScreenName.SMS)
        accountAccessPage.setAgreed(ruleViewModel.isAgreed())
        accountAccessPage.setFirstPage(arguments?.getBoolean("first_page"))
        AccountAnalytics.reportAccountView(accountAccessPage)
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are added again if it is recreated.
        loginViewModel.verifyPhoneLiveData
            .observe(viewLifecycleOwner, Observer { t -> onPhoneVerified(t) })
        loginViewModel.bindFailLiveData
            .observe(viewLifecycleOwner, Observer { status -> onVerifyStatusChanged(status) })
        // Always opens on the input step, which also makes the platform row visible.
        switchContent(false)
    }

    /**
     * Sizes the ad view to the loaded bitmap, and closes the whole screen if the image fails to
     * load.
     */
    class AdImageTarget(private val imageView: ImageView, private val fragment: AdSmsLoginFragment) :
        CustomTarget<Bitmap>() {
        override fun onResourceReady(adBitmap: Bitmap, transition: Transition<in Bitmap>?) {
            val params = imageView.getLayoutParams()
            val width = params.width
            // Keep the ad's aspect ratio when the view has a fixed width
            if (width > 0) {
                // Example: a fixed width of 600 with a 1200x400 bitmap gives a height of
                // 600*400/1200.0 = 200. A width that is not positive, such as MATCH_PARENT or
                // WRAP_CONTENT, leaves the height unchanged.
                params.height = (width * adBitmap.height / (adBitmap.width + 0.0f)).toInt()
                imageView.setLayoutParams(params)
            }
            imageView.setImageBitmap(adBitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            fragment.finishActivity()
        }

        /**
         * Left empty, so the view keeps the last bitmap when Glide clears this target.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    companion object {
        /**
         * These keys must match the ones onViewCreated reads: show_keyboard sets sendEnabled, and
         * first_page goes into the page-view report.
         */
        fun newInstance(showKeyboard: Boolean, firstPage: Boolean): AdSmsLoginFragment {
            val fragment = AdSmsLoginFragment()
            val bundle = Bundle()
            bundle.putBoolean("show_keyboard", showKeyboard)
            bundle.putBoolean("first_page", firstPage)
            fragment.arguments = bundle
            return fragment
        }
    }
}
