/*
 * Invoking this function object logs a getUserContract completion line and then calls onFinish on
 * the wrapped ValidContractData listener. It carries no data.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.ValidContractData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 合同数据 - 请求成功之后回调
 */
class UserContractCompleteCallback(
    private val callback: CombinedListener<ValidContractData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getUserContract->onSubRequestComplete")
        callback.onFinish()
    }
}
