/*
 * Holds the BannersData response until invoked. It then logs a banner success line under the
 * VipSubApiHelper tag and hands that same response to the listener's onSuccess.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.BannersData
import log.core.Logger2
import app.subscription.listener.CombinedListener

/**
 * 推荐运营位数据 - 请求成功回调
 */
class VipSubBannersSuccessCallback(
    private val callback: CombinedListener<BannersData>,
    private val requestBody: BannersData
) : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "getVipSubBanner->inner->onSubRequestSuccess")
        callback.onSuccess(requestBody)
    }
}
