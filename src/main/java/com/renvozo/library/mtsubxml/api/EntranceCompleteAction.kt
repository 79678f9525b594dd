/*
 * Action used after a successful entrance-products request that writes a debug log and then calls
 * the listener's onFinish.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ProductListsData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class EntranceCompleteAction(
    private val callback: CombinedListener<ProductListsData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getEntranceProductsGroup->onSubRequestComplete")
        callback.onFinish()
    }
}
