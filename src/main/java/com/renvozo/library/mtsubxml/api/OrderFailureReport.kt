/*
 * Keeps the order request's error and, when invoked, logs its string form and passes that same
 * error object to the listener's onError.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ApiError
import app.billing.model.ProgressCheckData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class OrderFailureReport(
    private val error: ApiError,
    private val callback: CombinedListener<ProgressCheckData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "createSubProductOrder->onSubRequestFailed:$error")
        callback.onError(error)
    }
}
