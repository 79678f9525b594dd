/*
 * Holds the request error and the listener; when invoked it logs the error's string form and
 * passes that same error to onError.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.ProductListsData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class EntranceFailureReportAction(
    private val error: ApiError,
    private val callback: CombinedListener<ProductListsData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getEntranceProductsGroup->onSubRequestFailed:$error")
        callback.onError(error)
    }
}
