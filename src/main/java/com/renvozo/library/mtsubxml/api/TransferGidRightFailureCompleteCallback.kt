/*
 * When invoked as a plain function, it logs the same completion message used on the success path
 * and then calls the wrapped listener's onFinish. It holds no error.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.CommonData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 转移 GID 权益 - Api 请求失败后回调 - onFinish
 */
class TransferGidRightFailureCompleteCallback(
    private val callback: CombinedListener<CommonData>
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "transferGIDRight->onSubRequestComplete")
        callback.onFinish()
    }
}
