/*
 * Action for the order failure path; it logs the same message as OrderCallbackComplete and then
 * calls onFinish.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ProgressCheckData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class OrderFailureComplete(
    private val callback: CombinedListener<ProgressCheckData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "createSubProductOrder->onSubRequestComplete")
        callback.onFinish()
    }
}
