/*
 * Abstract base activity for cloud-disk login screens. onCreate reads a CloudDiskLoginSession from
 * the intent extra "login_session" and finishes if it is missing; otherwise it stores the session
 * and passes it to the subclass's initView. initCommonView fills the shared header, the policy
 * links and the operator line from a session. The lazy ruleViewModel and accessPage read
 * loginSession, so they must not be touched before onCreate assigns it. onPause hides the soft
 * keyboard through onPrepare, and onResume reopens it through onFinish.
 */
package com.renvozo.library.account.activity.clouddisk

import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.login.MeltaZaLoginBaseActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.CommonCloudDiskBinding
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.account.util.AccountLanauageUtil
import com.renvozo.library.account.util.login.CloudDiskLoginSession
import account.access.AccountAccessPage
import account.api.MeltaZa
import app.account.common.LocaleConfigHelper
import app.account.config.AccountConfig
import app.account.login.ActivityRef
import app.account.ui.AccountUiConfig
import app.account.ui.AgreementSpans
import app.account.ui.AvatarLoader
import app.account.ui.CaptchaDialogHelper
import app.account.ui.KeyboardUtils
import app.network.NetworkUtils
import account.dialog2.ThrottledClickSpan
import java.util.Locale

abstract class BaseCloudDiskLoginActivity<VM : BaseLoginRegisterViewModel> : MeltaZaLoginBaseActivity<VM>(),
    CaptchaDialogHelper.DialogListener {

    /**
     * True only when onPrepare actually hid the keyboard for a focused EditText; onFinish uses it
     * to decide whether to reopen the keyboard, and always resets it.
     */
    private var keyboardShown = false
    /**
     * Assigned in onCreate just before initView, and read by the lazy properties below; reading it
     * before then throws because it is lateinit.
     */
    lateinit var loginSession: CloudDiskLoginSession

    /**
     * Registered with observeForever, which ignores the lifecycle, so onDestroy must remove it
     * under the same needsCloudDiskEvent check.
     */
    private val cloudDiskEventListener = object : AccountEventListener() {
        override fun onCloudDiskEvent(cloudDiskEvent: ActivityRef) {
            super.onCloudDiskEvent(cloudDiskEvent)
            // An event that names another activity closes this one, so only the activity carried
            // in the event stays open.
            if (cloudDiskEvent.getActivity() != this@BaseCloudDiskLoginActivity) {
                finish()
            }
        }
    }

    /**
     * Built on first access with the full-screen scene and the session's policies, so it needs
     * loginSession already set.
     */
    val ruleViewModel: MeltaZaRuleViewModel by lazy {
        ViewModelProvider(this)[MeltaZaRuleViewModel::class.java].apply {
            updateScene(SceneType.FULL_SCREEN, bindType)
            policyBeans = loginSession.policies
            hasOperator = true
        }
    }

    /**
     * firstPage follows the session's allowAutoLogin; building this also builds ruleViewModel.
     */
    val accessPage: AccountAccessPage by lazy {
        AccountAccessPage(SceneType.FULL_SCREEN, ruleViewModel.getScreenName()).apply {
            firstPage = loginSession.allowAutoLogin
        }
    }

    /**
     * Subclasses return true to observe cloud-disk events; the value must be the same in onCreate
     * and onDestroy, or the observer is added without being removed.
     */
    open fun needsCloudDiskEvent(): Boolean = false

    fun getChineseLocale(): Locale {
        val lanuage = AccountLanauageUtil.AccountLanuage.ZHCN
        return Locale(lanuage.lanCode, lanuage.countryCode)
    }

    fun initCommonView(
        dataBinding: CommonCloudDiskBinding,
        ivSloganBg: ImageView,
        loginSession: CloudDiskLoginSession,
        operator: MobileOperator? = null
    ) {
        dataBinding.setEnabled(isSmallScreen())
        dataBinding.setCompact(operator != null)
        val backgroundImage = AccountConfig.getBackgroundImage()
        // TextUtils.isEmpty also treats null as empty, so both cases fall back to the bundled
        // background; otherwise that drawable serves as the placeholder while loading.
        if (TextUtils.isEmpty(backgroundImage)) {
            ivSloganBg.setImageResource(R.drawable.account_login_bg)
        } else {
            AvatarLoader.loadImageWithPlaceholder(ivSloganBg, backgroundImage, R.drawable.account_login_bg)
        }
        dataBinding.titleBar.setLeftImageResource(R.drawable.ic_account_cloud_disk_back)
        val statusBarColor = AccountUiConfig.getStatusBarColor()
        // Zero means nothing is configured, so the app's own launcher icon is used instead.
        if (statusBarColor != 0) {
            dataBinding.appIcon.setImageResource(statusBarColor)
        } else {
            dataBinding.appIcon.setImageDrawable(applicationInfo.loadIcon(packageManager))
        }
        dataBinding.userIdText.text = loginSession.userId
        // The flag overload of Html.fromHtml exists only from API 24 (N); older devices use the
        // single-argument form.
        val source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(loginSession.accessToken, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(loginSession.accessToken)
        }
        // A mutable copy lets the spans be replaced, while positions are still read from the
        // untouched source.
        val spannable = SpannableString(source)
        val spans = source.getSpans(0, source.length, URLSpan::class.java)
        if (spans != null) {
            for (span in spans) {
                val start = source.getSpanStart(span)
                val end = source.getSpanEnd(span)
                // Each link becomes a ThrottledClickSpan that keeps the original URLSpan, so
                // onLinkClick can still read its url.
                val clickSpan = ThrottledClickSpan(ContextCompat.getColor(this, R.color.colorA3A3A3), true) { view, clickSpan ->
                    onLinkClick(span, view, clickSpan)
                }
                // The plain URLSpan is removed first so that it does not also react to the tap.
                spannable.removeSpan(span)
                spannable.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        dataBinding.policyText.text = spannable
        dataBinding.policyText.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod makes the spans clickable; the transparent highlight hides the tint
        // shown on tap.
        dataBinding.policyText.movementMethod = LinkMovementMethod.getInstance()
        // Only CMCC sets the operator line; other operators keep the layout's text.
        if (operator == MobileOperator.CMCC) {
            dataBinding.operatorText.text = loginSession.refreshToken
        }
    }

    private fun onLinkClick(span: URLSpan, view: View, clickSpan: ThrottledClickSpan) {
        // The agreement page opens only when a network is available; otherwise the fixed message
        // is shown instead.
        if (NetworkUtils.isNetworkAvailable(this)) {
            AgreementSpans.openAgreementPage(this, "", span.url)
        } else {
            showMessage("网络信号找不到了")
        }
    }

    /**
     * Example: 1920 px at density 3.0 is 640 dp, so this returns true; 2400 px at 2.75 is about
     * 873 dp, so it returns false.
     */
    fun isSmallScreen(): Boolean {
        // 计算屏幕高度的dp值
        val heightDp = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        return heightDp < 720F
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        // 如果当前语言不是中文，则将 resource 改为中文
        if (resources.configuration.locale.language != AccountLanauageUtil.AccountLanuage.ZHCN.lanCode) {
            resources.updateConfiguration(
                LocaleConfigHelper.createConfiguration(resources, getChineseLocale()),
                resources.displayMetrics
            )
        }
        return resources
    }


    /**
     * Runs from onPause. The keyboard is hidden only for a focused EditText and only once, and
     * hideSoftInput's result is stored so that a keyboard that was never open is not reopened.
     */
    override fun onPrepare() {
        val focusView = currentFocus
        if (focusView is EditText) {
            if (!keyboardShown) {
                // 隐藏键盘（如果有）
                keyboardShown = KeyboardUtils.hideSoftInput(this, focusView)
            }
        }
    }

    override fun onFinish() {
        val focusView = currentFocus
        if (focusView is EditText) {
            if (keyboardShown) {
                // 恢复之前被隐藏的键盘
                focusView.postDelayed({ KeyboardUtils.showSoftInput(this, focusView) }, 100L)
            }
        }
        // Reset whatever has focus, so a stale flag cannot reopen the keyboard on a later resume.
        keyboardShown = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (needsCloudDiskEvent()) {
            MeltaZa.getEventLiveData().observeForever(cloudDiskEventListener)
        }
        val loginSession = intent?.getParcelableExtra<CloudDiskLoginSession>("login_session")
        // Without a session the activity closes before initView runs, so loginSession stays
        // unassigned.
        if (loginSession == null) {
            finish()
            return
        } else{
            this.loginSession = loginSession
            initView(loginSession)
        }
    }

    abstract fun initView(session: CloudDiskLoginSession)

    override fun onDestroy() {
        super.onDestroy()
        if (needsCloudDiskEvent()) {
            MeltaZa.getEventLiveData().removeObserver(cloudDiskEventListener)
        }
    }

    override fun onPause() {
        super.onPause()
        onPrepare()
    }

    override fun onResume() {
        super.onResume()
        onFinish()
    }

}
