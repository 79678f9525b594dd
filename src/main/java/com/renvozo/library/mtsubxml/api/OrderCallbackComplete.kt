/*
 * Action handed over first on the order success path; it writes a debug log and calls the
 * listener's onFinish.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ProgressCheckData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class OrderCallbackComplete(
    private val callback: CombinedListener<ProgressCheckData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "createSubProductOrder->onSubRequestComplete")
        callback.onFinish()
    }
}
