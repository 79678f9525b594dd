/*
 * Action that logs the start of order creation and calls the listener's onStart, reusing
 * VipSubApiHelper's log tag.
 */
package com.renvozo.library.mtsubxml.api

import app.subscription.listener.CombinedListener
import app.billing.model.ProgressCheckData
import log.core.Logger2

/**
 * 创建订单的回调
 */
internal class CreateSubProductOrderStart(
    private val callback: CombinedListener<ProgressCheckData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "createSubProductOrder->onSubRequestStart")
        callback.onStart()
    }
}
