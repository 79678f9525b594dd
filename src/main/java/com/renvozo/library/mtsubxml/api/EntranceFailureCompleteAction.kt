/*
 * Action used after a failed entrance-products request; it logs the same message as the
 * success-side finish action, then calls onFinish.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ProductListsData
import app.subscription.listener.CombinedListener
import log.core.Logger2

internal class EntranceFailureCompleteAction(
    private val callback: CombinedListener<ProductListsData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getEntranceProductsGroup->onSubRequestComplete")
        callback.onFinish()
    }
}
