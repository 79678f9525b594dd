/*
 * Gives login screens a view model created lazily from the class each subclass supplies, and
 * forwards every activity result to MeltaZa's platform login listener.
 */
package com.renvozo.library.account.activity.login

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.bean.MeltaZaPlatform
import account.api.MeltaZa

abstract class MeltaZaLoginBaseActivity<T : BaseLoginRegisterViewModel>
    : BaseAccountLoginRegisterActivity() {

    /**
     * Resolved on first access through getLoginViewModelClass, so subclasses must not touch it
     * before they can return their class.
     */
    protected val loginViewModel: T by lazy {
        ViewModelProvider(this).get(getLoginViewModelClass())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val listener = MeltaZa.getPlatformLoginListener()
        // Request code 9001 goes to onLoginExtra as a GOOGLE-platform result; all other codes go
        // to the listener's onActivityResult. Nothing happens when no listener is registered.
        if (requestCode == 9001) {
            listener?.onLoginExtra(
                this, null, MeltaZaPlatform.GOOGLE, 0, data
            )
        } else {
            listener?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 获取 LoginViewModel Class 对象
     *
     * @return 当前页面需要使用的 LoginViewModel Class 对象
     */
    abstract fun getLoginViewModelClass(): Class<T>

}
