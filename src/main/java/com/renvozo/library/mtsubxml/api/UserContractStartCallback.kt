/*
 * Unlike the transfer start callback, this one forwards to a listener. Invoking it logs a
 * getUserContract start line and then calls the listener's onStart.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ValidContractData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 合同数据 - 请求开始回调
 */
class UserContractStartCallback(
    private val callback: CombinedListener<ValidContractData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getUserContract->onSubRequestStart")
        callback.onStart()
    }
}
