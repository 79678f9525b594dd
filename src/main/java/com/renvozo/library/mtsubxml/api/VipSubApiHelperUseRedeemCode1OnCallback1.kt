/*
 * Task that calls the listener's onFinish and then onSuccess with the redeemed-code data, in that
 * order, without logging.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.UseRedeemCodeData
import app.subscription.listener.CombinedListener

class VipSubApiHelperUseRedeemCode1OnCallback1(
    private val callback: CombinedListener<UseRedeemCodeData>,
    private val requestBody: UseRedeemCodeData
) : () -> Unit {
    override fun invoke() {
        callback.onFinish()
        callback.onSuccess(requestBody)
    }
}
