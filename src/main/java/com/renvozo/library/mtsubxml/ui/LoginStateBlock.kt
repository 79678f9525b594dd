/*
 * Turns a boolean login result into a call of the held block, passing the user id or gid on
 * success and null on failure. When the shared flag is still false, a success first reports the
 * selected product to the fragment's window callback, shows the progress callback if one is set,
 * and schedules the user status tip 1000 ms later.
 */
package com.renvozo.library.mtsubxml.ui

import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import kotlin.jvm.internal.Ref

class LoginStateBlock(
    private val isUserLogin: Ref.BooleanRef,
    private val fragment: VipSubDialogFragment,
    private val block: (String?) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(isSuccessful: Boolean) {
        if (isSuccessful) {
            if (isUserLogin.element ==
                false
            ) {
                val callback = fragment.getVipWindowCallback()
                if (callback != null) {
                    fragment.getPresenter()?.productAdapter?.findSelectedProduct()!!
                        .let { it1 -> callback.onPayFinished(it1) }
                }

                val callbackListener = fragment.getProgressCallback()
                if (callbackListener != null) {
                    callbackListener.onShow()
                }
                fragment.showUserStatusTipDelayed(1000L)
            }
            block(AccountsBaseUtil.getUserIdOrGid())
        } else {
            block(null)
        }
    }

}
