/*
 * Handles the contract query result from TalneNix. On success it first stores contract state, then
 * submits a finish wrapper and a success wrapper to VipSubApiHelper.invokeRunOnMainThreadIfNeeded.
 * On failure it submits a finish wrapper and an error wrapper. Each submission is paired with a
 * flag read from the listener: isActive, isDismissible or isCancelable.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.ValidContractData
import app.subscription.listener.CombinedListener
import com.renvozo.library.mtsubxml.api.BuyerParams
import com.renvozo.library.mtsubxml.api.SubscriptionStateManager
import com.renvozo.library.talnenix.TalneNix

/**
 * 合同数据 - Api 请求后回调
 */
class UserContractResultCallback(
    private val buyerParams: BuyerParams,
    private val callback: CombinedListener<ValidContractData>
) : TalneNix.ResultCallback<ValidContractData> {

    override fun onSuccess(requestBody: ValidContractData) {
        // Only the element at index 0 of data is saved, and when data is null, saveContract
        // receives null. This happens before either wrapper is submitted.
        SubscriptionStateManager.saveContract(
            buyerParams, requestBody.data?.get(0)
        )
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isActive(),
            UserContractCompleteCallback(callback)
        )
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isDismissible(),
            UserContractSuccessCallback(
                callback,
                requestBody
            )
        )
    }

    override fun onFailure(error: ApiError) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isActive(),
            UserContractFailureCompleteCallback(callback)
        )
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isCancelable(),
            UserContractFailureCallback(error, callback)
        )
    }
}
