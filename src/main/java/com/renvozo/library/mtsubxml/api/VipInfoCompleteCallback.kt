/*
 * Invoking this function object logs a getVipInfo completion line and calls onFinish on the
 * wrapped VipInfoByEntranceData listener. It holds no response data.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.VipInfoByEntranceData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * Vip信息 - 请求成功之后回调 - onFinish
 */
class VipInfoCompleteCallback(
    private val callback: CombinedListener<VipInfoByEntranceData>
): () -> Unit{
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getVipInfo->onSubRequestComplete")
        callback.onFinish()
    }
}
