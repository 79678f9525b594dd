/*
 * Carries the VIP info response to the listener. Invoking it logs a success line that includes
 * isVip() of the response's vipInfo, then passes the same response to onSuccess.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.VipInfoByEntranceData
import log.core.Logger2
import app.subscription.listener.CombinedListener
import app.vip.util.isVip

/**
 * Vip信息 - 请求成功之后回调 - onSuccess
 */
class VipInfoSuccessCallback(
    private val requestBody: VipInfoByEntranceData,
    private val callback: CombinedListener<VipInfoByEntranceData>
): () -> Unit{
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getVipInfo->onSubRequestSuccess(isVip:${requestBody.vipInfo.isVip()})")
        callback.onSuccess(requestBody)
    }
}
