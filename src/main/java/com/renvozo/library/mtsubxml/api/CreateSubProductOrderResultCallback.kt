/*
 * Turns the order request's outcome into listener calls, each wrapped in a small action and passed
 * to VipSubApiHelper.invokeRunOnMainThreadIfNeeded together with one of the listener's flags. On
 * both paths the finish action is handed over before the result action.
 */
package com.renvozo.library.mtsubxml.api

import com.renvozo.library.talnenix.TalneNix
import app.billing.model.ApiError
import app.billing.model.ProgressCheckData
import app.subscription.listener.CombinedListener

internal class CreateSubProductOrderResultCallback(
    private val callback: CombinedListener<ProgressCheckData>
) : TalneNix.ResultCallback<ProgressCheckData> {

    override fun onFailure(error: ApiError) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isActive(), OrderFailureComplete(callback))
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isCancelable(), OrderFailureReport(error, callback))
    }

    override fun onSuccess(requestBody: ProgressCheckData) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isActive(), OrderCallbackComplete(callback))

        // Any other status is reported through onError, not onSuccess, even though the request
        // itself succeeded.
        if (requestBody.deliveryStatus == 1) { // 1 为成功
            VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isDismissible(), OrderCallbackSuccess(callback, requestBody))
        } else {
            VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isCancelable(), OrderCallbackUnpaid(callback))
        }
    }
}
