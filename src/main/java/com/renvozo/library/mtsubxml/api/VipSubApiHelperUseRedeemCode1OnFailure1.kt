/*
 * Task that calls onFinish and then onError with the captured ApiError, keeping the same
 * finish-first order as the success task.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.UseRedeemCodeData
import app.subscription.listener.CombinedListener

class VipSubApiHelperUseRedeemCode1OnFailure1(
    private val callback: CombinedListener<UseRedeemCodeData>,
    private val error: ApiError
) : () -> Unit {
    override fun invoke() {
        callback.onFinish()
        callback.onError(error)
    }
}
