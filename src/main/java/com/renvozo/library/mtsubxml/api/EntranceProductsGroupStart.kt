/*
 * Action that logs the start of the entrance-products request and forwards it to the listener's
 * onStart; it holds no other state.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ProductListsData
import app.subscription.listener.CombinedListener
import log.core.Logger2

/**
 * 获取入口商品分组开始时的回调
 */
internal class EntranceProductsGroupStart(
    private val callback: CombinedListener<ProductListsData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getEntranceProductsGroup->onSubRequestStart")
        callback.onStart()
    }
}
