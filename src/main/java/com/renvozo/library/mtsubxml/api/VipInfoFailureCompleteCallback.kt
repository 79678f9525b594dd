/*
 * When invoked, it logs the same completion message as VipInfoCompleteCallback and then calls the
 * listener's onFinish, so this log line cannot tell success from failure.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.VipInfoByEntranceData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * Vip信息 - 请求失败后回调 - onFinish
 */
class VipInfoFailureCompleteCallback(
    private val callback: CombinedListener<VipInfoByEntranceData>
): () -> Unit{
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getVipInfo->onSubRequestComplete")
        callback.onFinish()
    }
}
