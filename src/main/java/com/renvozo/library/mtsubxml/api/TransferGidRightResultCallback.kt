/*
 * Receives the GID-right transfer result from TalneNix and turns each outcome into two function
 * objects for one CombinedListener. Each is passed to
 * VipSubApiHelper.invokeRunOnMainThreadIfNeeded together with a flag read from that listener. On
 * both paths the onFinish wrapper, paired with isActive(), is submitted before the wrapper
 * carrying the result.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.CommonData
import app.subscription.listener.CombinedListener
import com.renvozo.library.talnenix.TalneNix

/**
 * 转移 GID 权益 - Api 请求后回调
 */
class TransferGidRightResultCallback(
    private val callback: CombinedListener<CommonData>
) : TalneNix.ResultCallback<CommonData> {

    override fun onSuccess(requestBody: CommonData) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isActive(),
            TransferGidRightCompleteCallback(callback)
        )
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isDismissible(),
            TransferGidRightSuccessCallback(
                callback,
                requestBody
            )
        )
    }

    override fun onFailure(error: ApiError) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isActive(),
            TransferGidRightFailureCompleteCallback(callback)
        )
        // The error wrapper is paired with isCancelable(), unlike the success wrapper's
        // isDismissible().
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(
            callback.isCancelable(),
            TransferGidRightFailureCallback(
                error,
                callback
            )
        )
    }
}
