/*
 * Base for login child fragments: the view model is created lazily on first use, scoped to this
 * fragment, with its class supplied by the subclass.
 */
package com.renvozo.library.account.activity.base

import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.fragment.MeltaZaBaseFragment

/**
 * 登录页子 Fragment 基类
 */
abstract class BaseAccountLoginFragment<T : BaseLoginRegisterViewModel> :
    MeltaZaBaseFragment() {

    val loginViewModel by lazy {
        ViewModelProvider(this).get(getLoginViewModelClass())
    }

    abstract fun getLoginViewModelClass(): Class<T>
}
