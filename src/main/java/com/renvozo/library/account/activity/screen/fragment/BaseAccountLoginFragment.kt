/*
 * Base class for login fragments that react to account events shared between screens. While the
 * view exists, a listener registered with observeForever maps each event's viewId to cancel,
 * agree, log in with another account, or log off. These actions are carried out through a
 * ViewModel of the class the subclass supplies. Registration happens in onViewCreated and removal
 * in onDestroyView, and the pair must stay matched. CallSuper makes subclasses that override
 * onViewCreated call up so the listener is registered.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.fragment.MeltaZaBaseFragment
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.account.open.livedata.InternalAccountEventLiveData
import sdk.account.core.base.main.DeviceUtils
import sdk.account.core.base.ui.FragmentUtils

/**
 * 登录页面Fragment基类，处理登录事件的回调
 */

abstract class BaseAccountLoginFragment<T : BaseLoginRegisterViewModel> : MeltaZaBaseFragment() {

    /* 首次使用时才创建ViewModel */
    private val viewModel = lazy {
        // Scoped to this fragment and created on the first getViewModel call, so
        // getLoginViewModelClass is not called before then.
        ViewModelProvider(this)[getLoginViewModelClass()]
    }

    private val accountEventListener = object : AccountEventListener {
        override fun onLoginAction(
            viewId: Int,
            loginMethod: String,
            loginPlatform: String,
            platform: String,
            loginSuccessBean: MeltaZaLoginSuccessBean
        ) {
            activity?.let {
                // Events are shared across screens. An event is ignored unless the host is a
                // BaseMeltaZaActivity and this fragment is still alive.
                if (it is BaseMeltaZaActivity && FragmentUtils.isAlive(this@BaseAccountLoginFragment)) {
                    // A viewId that matches none of these branches is ignored.
                    when (viewId) {
                        R.id.tv_cancel -> {
                            cancelLogin(loginSuccessBean)
                        }
                        R.id.tv_agree -> {
                            // Agreeing hands the host activity and the full login data to the
                            // ViewModel to finish the login.
                            getViewModel().loginAfterAgree(
                                it,
                                loginMethod,
                                loginPlatform,
                                platform,
                                loginSuccessBean
                            )
                        }
                        R.id.tv_login_other -> {
                            loginOther(platform, loginSuccessBean)
                        }
                        R.id.tv_logoff -> {
                            // The subclass hook runs first; device logoff then gets the tokens and
                            // expiry times from the event's login data.
                            logOff()
                            DeviceUtils.logoff(
                                it,
                                loginSuccessBean.access_token,
                                loginSuccessBean.expires_at,
                                loginSuccessBean.refresh_token,
                                loginSuccessBean.refresh_expires_at
                            )
                        }
                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        // observeForever is not tied to a lifecycle, so without this removal the listener would
        // keep receiving events and keep this fragment referenced after its view is gone.
        InternalAccountEventLiveData.removeObserver(accountEventListener)
        super.onDestroyView()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        InternalAccountEventLiveData.observeForever(accountEventListener)
    }

    /**
     * Empty by default; subclasses add their own work before the device logoff.
     */
    open fun logOff() {
    }

    /**
     * By default, cancelling discards the pending login result through the ViewModel.
     */
    open fun cancelLogin(loginSuccessBean: MeltaZaLoginSuccessBean) {
        getViewModel().discardLoginResult(loginSuccessBean)
    }

    /**
     * The default ignores platform and discards the pending result, the same as cancel.
     */
    open fun loginOther(platform: String, loginSuccessBean: MeltaZaLoginSuccessBean) {
        getViewModel().discardLoginResult(loginSuccessBean)
    }

    /**
     * 获取对应的ViewModel类
     * @return Class<T>
     */
    abstract fun getLoginViewModelClass(): Class<T>

    fun getViewModel(): T {
        // The lazy value was created from getLoginViewModelClass(), so it is already of type T.
        return viewModel.value as T
    }

}
