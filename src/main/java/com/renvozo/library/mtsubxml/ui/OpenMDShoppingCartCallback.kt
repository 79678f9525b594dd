/*
 * Login callback that opens the shopping-cart dialog once login succeeds. Its lateinit fields must
 * all be set before registration. Success first tells the listener the activity is ready, on the
 * UI thread, and then calls openDialog.
 */
package com.renvozo.library.mtsubxml.ui

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import app.billing.model.ApiError
import app.billing.model.MaterialReqData
import app.subscription.listener.CartDialogCallback

class OpenMDShoppingCartCallback : AccountsBaseUtil.OnLoginCallback() {
    lateinit var activity: FragmentActivity
    lateinit var fragment: MDSCartDialogFragment
    lateinit var config: TalneNixWindowConfigForServe
    lateinit var accountId: String

    lateinit var requestParams: MaterialReqData
    var listener: CartDialogCallback? = null

    override fun onLoginSuccess() {
        this.activity.runOnUiThread {
            listener?.onActivityReady(activity)
        }

        this.fragment.openDialog(
            this.activity,
            this.config.appId,
            this.accountId,
            config.themePathInt,
            requestParams,
            this.listener,
        )
    }

    /**
     * A failed login reaches the listener as checkout error code 1.
     */
    override fun onLoginFailed() {
        this.listener?.onCheckoutError(
            this.activity,
            1,
            ApiError("", "login fail")
        )
    }
}
