/*
 * Receives a redeem-code result and passes a single task to
 * VipSubApiHelper.invokeRunOnMainThreadIfNeeded that reports both the finish and the outcome.
 */
package com.renvozo.library.mtsubxml.api

import com.renvozo.library.talnenix.TalneNix
import app.billing.model.ApiError
import app.billing.model.UseRedeemCodeData
import app.subscription.listener.CombinedListener

class VipSubApiHelperUseRedeemCode1(
    private val callback: CombinedListener<UseRedeemCodeData>
) : TalneNix.ResultCallback<UseRedeemCodeData> {
    /**
     * Failure is gated by the listener's isCancelable(), while success is gated by
     * isDismissible(), so the two outcomes depend on different flags.
     */
    override fun onFailure(error: ApiError) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            condition = callback.isCancelable(),
            VipSubApiHelperUseRedeemCode1OnFailure1(callback, error)
        )
    }

    override fun onSuccess(requestBody: UseRedeemCodeData) {

        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            condition = callback.isDismissible(),
            VipSubApiHelperUseRedeemCode1OnCallback1(callback, requestBody)
        )

    }

}
