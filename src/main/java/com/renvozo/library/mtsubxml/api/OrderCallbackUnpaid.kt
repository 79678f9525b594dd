/*
 * Reports an order whose delivery status isn't 1 by building a new ApiError with a fixed code and
 * message.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.ProgressCheckData
import app.subscription.listener.CombinedListener

internal class OrderCallbackUnpaid(
    private val callback: CombinedListener<ProgressCheckData>
) : () -> Unit {
    override fun invoke() {
        callback.onError(ApiError("30010", "progress is success, but not pay success"))
    }
}
