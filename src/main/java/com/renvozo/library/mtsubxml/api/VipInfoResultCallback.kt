/*
 * Takes the VIP info result from TalneNix and fans it out to one CombinedListener through function
 * objects passed to VipSubApiHelper.invokeRunOnMainThreadIfNeeded. On success, the finish wrapper
 * (flagged by isActive()) is submitted before the success wrapper (flagged by isDismissible()). On
 * failure, the finish wrapper is submitted before the error wrapper (flagged by isCancelable()).
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.VipInfoByEntranceData
import app.subscription.listener.CombinedListener
import com.renvozo.library.mtsubxml.api.BuyerParams
import com.renvozo.library.mtsubxml.api.SubscriptionStateManager
import com.renvozo.library.talnenix.TalneNix

class VipInfoResultCallback(
    private val buyerParams: BuyerParams,
    private val callback: CombinedListener<VipInfoByEntranceData>
) : TalneNix.ResultCallback<VipInfoByEntranceData> {

    override fun onSuccess(requestBody: VipInfoByEntranceData) {
        // The whole response is stored with buyerParams before any wrapper is submitted. The
        // failure path stores nothing.
        SubscriptionStateManager.saveVip(
            buyerParams, requestBody
        )
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isActive(),
            VipInfoCompleteCallback(callback)
        )
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isDismissible(),
            VipInfoSuccessCallback(
                requestBody,
                callback
            )
        )
    }

    override fun onFailure(error: ApiError) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isActive(),
            VipInfoFailureCompleteCallback(callback)
        )
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isCancelable(),
            VipInfoFailureCallback(error, callback)
        )
    }
}
