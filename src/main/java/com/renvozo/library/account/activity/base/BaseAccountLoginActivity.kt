/*
 * Base for full-screen login pages. onCreate reads a LoginSession from the intent and closes the
 * page if it is absent. Otherwise it inflates the subclass layout with data binding, gives it
 * loginViewModel and calls onLoginSessionReady. accessPage decides whether this is the first page
 * in the flow, and only then are the background, close icon and slogan set up.
 * isExitConfirmationNeeded is checked both when setting up the top bar and on back press, so one
 * answer controls both the visible back button and whether back closes the page.
 */
package com.renvozo.library.account.activity.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.BR
import account.access.AccountAccessPage
import account.activity.AccountActivityStack
import account.api.MeltaZa
import account.event.AccountLiveEvent
import app.account.config.AccountConfig
import app.account.ui.AccountUiConfig
import app.account.ui.AvatarLoader
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.login.MeltaZaLoginBaseActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import com.renvozo.library.account.widget.AccountSloganView

/**
 * 登录页面基类
 */
abstract class BaseAccountLoginActivity<D : ViewDataBinding, VM : BaseLoginRegisterViewModel> :
    MeltaZaLoginBaseActivity<VM>() {

    /**
     * Scoped to the activity; the scene and bindType are applied once, on first access, so
     * bindType must be ready by then.
     */
    val ruleViewModel by lazy {
        ViewModelProvider(this).get(MeltaZaRuleViewModel::class.java).apply {
            updateScene(SceneType.FULL_SCREEN, this@BaseAccountLoginActivity.bindType)
        }
    }

    /**
     * Reads loginSession on first access, so it must not be touched before onCreate assigns the
     * session; the pending flag is read only once per instance.
     */
    val accessPage: AccountAccessPage by lazy {
        AccountAccessPage(SceneType.FULL_SCREEN, ruleViewModel.getScreenName()).apply {
            setFirstPage(loginSession.consumePendingFlag())
        }
    }

    lateinit var dataBinding: D
    lateinit var loginSession: LoginSession

    /** 用于加载背景的 ImageView，由子类提供 */
    open fun getBackgroundView(): ImageView? = null

    /** 登录页顶部栏，由子类提供 */
    open fun getTopBar(): MeltaZaNewTopBar? = null

    /** 登录页标语，由子类提供 */
    open fun getSloganView(): AccountSloganView? = null

    /** 子类提供对应的 contentView */
    @LayoutRes
    abstract fun getLayoutId2(): Int

    /** 进入页面后子类可以初始化自定义控件和样式 */
    abstract fun onLoginSessionReady(session: LoginSession)

    /**
     * 返回 true 时允许直接执行返回操作。
     */
    fun isExitConfirmationNeeded(): Boolean {
        val uiStyleConfig = MeltaZa.getNetworkConfig()
        val hasPrivacyAccepted = MeltaZa.isAgreementChecked()
        val stackState = AccountActivityStack.getStackSize(this)
        // Elvis binds tighter than ||, so a missing config counts as true. The result is false
        // only when the agreement is unchecked, the config exists with isShowLogo false, and this
        // is the only page in the stack.
        val needCheckUserExitConfirmation = hasPrivacyAccepted ||
                uiStyleConfig?.isShowLogo ?: true || stackState != 1
        return needCheckUserExitConfirmation
    }

    override fun getEventId(): Int = 0

    override fun onBackPressed() {
        // 拦截返回操作
        if (isExitConfirmationNeeded()) {
            super.onBackPressed()
        } else {
            // Back is not performed here; event 17 is posted instead and the page stays open.
            MeltaZa.getEventLiveData()
                .setValue(AccountLiveEvent(17, this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val session = intent.getParcelableExtra<LoginSession>("login_session")
        if (session == null) {
            // Without a session the page closes before any binding, so dataBinding and
            // loginSession stay unassigned and no hook runs.
            finish()
            return
        }
        loginSession = session
        dataBinding = DataBindingUtil.setContentView(this, getLayoutId2())
        dataBinding.setVariable(BR.loginViewModel, loginViewModel)

        onLoginSessionReady(session)

        if (accessPage.isFirstPage()) {
            // 当是启动页的第一个登录页，加载背景、关闭图标和标语
            getBackgroundView()?.let { view ->
                val bgUrl = AccountConfig.getBackgroundImage()
                // A null or empty URL uses the bundled background. Otherwise the same drawable
                // serves as the placeholder, and !! holds because isEmpty already ruled out null.
                if (TextUtils.isEmpty(bgUrl)) {
                    view.setImageResource(R.drawable.account_login_bg)
                } else {
                    AvatarLoader.loadImageWithPlaceholder(view, bgUrl!!, R.drawable.account_login_bg)
                }
            }
            getTopBar()?.setLeftImageResource(AccountUiConfig.getCloseIconRes())
            getSloganView()?.visibility = View.VISIBLE
        }

        // 不允许直接返回时隐藏左侧按钮
        if (!isExitConfirmationNeeded()) {
            getTopBar()?.hideLeftButton()
        }
    }

}
