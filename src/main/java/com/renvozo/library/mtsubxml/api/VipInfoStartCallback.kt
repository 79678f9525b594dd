/*
 * When invoked, it writes a getVipInfo start log line and then calls onStart on the wrapped
 * listener, which is its only state.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.VipInfoByEntranceData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * Vip信息 - 请求开始之前回调 - onStart
 */
class VipInfoStartCallback(
    private val callback: CombinedListener<VipInfoByEntranceData>
): () -> Unit{
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getVipInfo->onSubRequestStart")
        callback.onStart()
    }
}
