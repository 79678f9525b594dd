/*
 * A no-argument function object that, when invoked, logs a completion line under the
 * VipSubApiHelper tag and calls onFinish on the wrapped listener.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.CommonData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 转移 GID 权益 - 请求成功之后回调
 */
class TransferGidRightCompleteCallback(
    private val callback: CombinedListener<CommonData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "transferGIDRight->onSubRequestComplete")
        callback.onFinish()
    }
}
