/*
 * Base class for half-screen login fragments. It inflates the subclass layout, binds
 * loginViewModel into it and reads a LoginSession from the arguments. It also creates, on first
 * use, a rule view model set to the half-screen scene and an access page built from that view
 * model's screen name. loginSession must be set in onCreateView before accessPage is first read.
 */
package com.renvozo.library.account.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.BR
import account.access.AccountAccessPage
import com.renvozo.library.account.activity.base.BaseAccountLoginFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.login.LoginSession

abstract class BaseBindingAccountLoginFragment<T : ViewDataBinding, VM : BaseLoginRegisterViewModel> :
    BaseAccountLoginFragment<VM>() {

    // 当前半屏Dialog页面的数据绑定对象
    protected lateinit var dataBinding: T

    // 登录Session，从arguments中读取
    protected lateinit var loginSession: LoginSession

    // 当前半屏Dialog页面的视图数据绑定布局id
    @get:LayoutRes
    internal abstract val layoutId: Int

    // The login type that the half-screen rule view model reports for this page
    internal open val defaultLayoutId: Int = 0

    /**
     * 半屏相关的[com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel]
     */
    val ruleViewModel: MeltaZaRuleViewModel by lazy {
        // Scoped to this fragment, and updateScene runs once when the lazy value is first created.
        ViewModelProvider(this)[MeltaZaRuleViewModel::class.java].also {
            it.updateScene(SceneType.HALF_SCREEN, defaultLayoutId)
        }
    }

    /**
     * [AccountAccessPage]用lazy模式延迟创建
     */
    protected val accessPage: AccountAccessPage by lazy {
        // Reading accessPage also creates ruleViewModel, and consumePendingFlag needs loginSession
        // to be initialized already.
        AccountAccessPage(SceneType.HALF_SCREEN, ruleViewModel.getScreenName()).apply {
            setFirstPage(loginSession.consumePendingFlag())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val layoutId = layoutId
        // A layout id of 0 skips inflation, leaving both loginSession and dataBinding
        // uninitialized.
        if (layoutId == 0) {
            return null
        }
        // Without a "login_session" Parcelable, the activity is finished and no view is returned.
        loginSession = arguments?.getParcelable("login_session") ?: run {
            finishActivity()
            return null
        }
        dataBinding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        // The layout must declare a variable named loginViewModel for this binding to apply.
        dataBinding.setVariable(BR.loginViewModel, loginViewModel)
        return dataBinding.root
    }

}
