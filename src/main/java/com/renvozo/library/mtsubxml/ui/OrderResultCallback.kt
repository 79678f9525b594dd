/*
 * Handles the payment request sent by SettlementCallback. On success, it reports the PayMethod to
 * the window callback and the fragment callback, then calls consumeFunction. On failure, it hides
 * loading, shows the error message and reports a failed subscription.
 */
package com.renvozo.library.mtsubxml.ui

import app.billing.model.ApiError
import app.billing.model.PayMethod
import app.talnenix.ui.util.LoadingDialogHelper
import com.renvozo.library.talnenix.TalneNix

class OrderResultCallback(
    private val fragment: MDSubDialogFragment
) : TalneNix.ResultCallback<PayMethod> {

    override fun onSuccess(requestBody: PayMethod) {
        fragment.getWindowConfigOf().vipWindowCallback?.onSubscribeResult(true, requestBody, null)
        fragment.callback?.onRequest(requestBody)
        fragment.consumeFunction()
    }

    override fun onFailure(error: ApiError) {
        // Loading is hidden only on this failure path; onSuccess leaves it showing.
        LoadingDialogHelper.hideLoading()
        fragment.showToastMessage(error.message)

        val windowConfig = fragment.getWindowConfigOf()
        windowConfig.vipWindowCallback?.onSubscribeResult(false, null, error)
    }
}
