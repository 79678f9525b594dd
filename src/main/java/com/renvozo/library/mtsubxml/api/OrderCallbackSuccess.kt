/*
 * Holds the received ProgressCheckData and, when invoked, logs and hands it to onSuccess; it is
 * created only for a delivery status of 1.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ProgressCheckData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class OrderCallbackSuccess(
    private val callback: CombinedListener<ProgressCheckData>,
    private val requestBody: ProgressCheckData
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "createSubProductOrder->onSubRequestSuccess")
        callback.onSuccess(requestBody)
    }
}
