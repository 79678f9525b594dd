/*
 * Converts the entrance-products request result into listener actions handed to
 * VipSubApiHelper.invokeRunOnMainThreadIfNeeded, with the finish action first and the result
 * action second.
 */
package com.renvozo.library.mtsubxml.api

import com.renvozo.library.talnenix.TalneNix
import app.billing.model.ApiError
import app.billing.model.ProductListsData
import app.subscription.listener.CombinedListener

internal class EntranceProductsGroupCallback(
    private val callback: CombinedListener<ProductListsData>
) : TalneNix.ResultCallback<ProductListsData> {

    override fun onFailure(error: ApiError) {
        // Finish is gated by isActive and the error report by isCancelable, the same pairing the
        // order-failure path uses.
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isActive(), EntranceFailureCompleteAction(callback))
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isCancelable(), EntranceFailureReportAction(error, callback))
    }

    override fun onSuccess(requestBody: ProductListsData) {
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isActive(), EntranceCompleteAction(callback))
        // The success action is gated by isDismissible instead.
        VipSubApiHelper.invokeRunOnMainThreadIfNeeded(callback.isDismissible(), EntranceSuccessAction(callback, requestBody))
    }
}
