/*
 * Captures the listener and the received ProductListsData so the result can be delivered later;
 * invoking it logs and passes that data to onSuccess.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ProductListsData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class EntranceSuccessAction(
    private val callback: CombinedListener<ProductListsData>,
    private val requestBody: ProductListsData
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getEntranceProductsGroup->onSubRequestSuccess")
        callback.onSuccess(requestBody)
    }
}
